/*
 * Text-change handler that writes each new description string, untrimmed, into the shared Compose
 * state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CharacterDialogDescChange(
    private val descState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        descState.value = it
    }
}
