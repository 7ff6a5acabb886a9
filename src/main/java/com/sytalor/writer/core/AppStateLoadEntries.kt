/*
 * Replaces the published entry list with one world's stored entries.
 */
package com.sytalor.writer.core

suspend fun loadEntries(worldId: String) {
    AppState._entries.value = Store.worldEntries(worldId)
}
