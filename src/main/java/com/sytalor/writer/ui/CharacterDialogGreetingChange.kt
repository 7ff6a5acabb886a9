/*
 * Text-change handler that writes each new greeting string, untrimmed, into the shared Compose
 * state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CharacterDialogGreetingChange(
    private val greetingState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        greetingState.value = it
    }
}
