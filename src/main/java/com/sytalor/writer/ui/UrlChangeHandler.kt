/*
 * Text field callback that copies each new URL value into the held string state; trimming happens
 * only on save.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

/** ProvidersScreen：onValueChange { url = it }. */
internal class UrlChangeHandler(private val urlState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        urlState.value = it
    }
}
