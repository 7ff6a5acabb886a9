/*
 * Text-change handler that stores each new emoji string, untrimmed, in the shared Compose state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CharacterDialogEmojiChange(
    private val emojiState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        emojiState.value = it
    }
}
