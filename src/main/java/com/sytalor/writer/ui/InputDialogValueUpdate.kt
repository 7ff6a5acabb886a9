/*
 * Stores each edited text value into the held MutableState, replacing the previous value.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class InputDialogValueUpdate(private val valueState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) {
        valueState.value = v
    }
}
