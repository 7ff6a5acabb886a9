/*
 * Does the same as TavernEditCharacterAction: each call assigns this card to the shared nullable
 * edit state, overwriting the previous value.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.CharacterCard

internal class TavernEditCharacterLinkAction(
    private val card: CharacterCard,
    private val editCharState: MutableState<CharacterCard?>
) : () -> Unit {
    override fun invoke() {
        editCharState.value = card
    }
}
