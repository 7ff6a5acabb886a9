/*
 * Text-change handler that stores each new name string, untrimmed; a blank name blocks saving.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CharacterDialogNameChange(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
