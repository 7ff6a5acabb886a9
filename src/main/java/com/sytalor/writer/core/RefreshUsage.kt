/*
 * Reloads all usage records from the store into shared app state.
 */
package com.sytalor.writer.core

internal suspend fun refreshUsage() {
    AppState._usage.value = Store.usageAll()
}
