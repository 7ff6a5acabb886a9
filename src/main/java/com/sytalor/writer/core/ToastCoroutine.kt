/*
 * Clears the banner after 3.5 seconds unless a newer message replaced it.
 */
package com.sytalor.writer.core

import kotlinx.coroutines.delay

suspend fun toastCoroutine(msg: String) {
    delay(3500)
    if (AppState._banner.value == msg) AppState._banner.value = null
}
