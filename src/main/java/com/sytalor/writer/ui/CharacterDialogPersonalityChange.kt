/*
 * Text-change handler that writes each new personality string, untrimmed, into the shared Compose
 * state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CharacterDialogPersonalityChange(
    private val personalityState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        personalityState.value = it
    }
}
