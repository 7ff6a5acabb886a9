/*
 * Click handler that puts this card into the shared nullable edit state, replacing whatever card
 * was stored there before.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.CharacterCard

internal class TavernEditCharacterAction(
    private val card: CharacterCard,
    private val editCharState: MutableState<CharacterCard?>
) : () -> Unit {
    override fun invoke() {
        editCharState.value = card
    }
}
