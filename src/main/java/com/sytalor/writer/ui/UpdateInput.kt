/*
 * Stores every edit of the input text. It clears the attach-open flag once the text holds a
 * non-whitespace character.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class UpdateInput(private val inputState: MutableState<String>, private val attachOpenState: MutableState<Boolean>) : (String) -> Unit {
    override fun invoke(newText: String) {
        inputState.value = newText
        // Whitespace-only or empty text leaves the flag as it is.
        if (newText.isNotBlank() && attachOpenState.value) {
            attachOpenState.value = false
        }
    }
}
