/*
 * Builds the saved character from the dialog's edit states. It copies the original card, replaces
 * the six edited text fields with their trimmed current values, and passes the result to the save
 * callback. Any other fields keep the card's values.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.CharacterCard

internal class CharacterDialogSaveAction(
    private val onSave: (CharacterCard) -> Unit,
    private val card: CharacterCard,
    private val nameState: MutableState<String>,
    private val emojiState: MutableState<String>,
    private val descState: MutableState<String>,
    private val personalityState: MutableState<String>,
    private val scenarioState: MutableState<String>,
    private val greetingState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A name that is empty or only whitespace, such as "   ", skips the save entirely and
        // nothing reaches onSave. Other fields may be blank.
        if (nameState.value.isNotBlank()) {
            onSave(
                card.copy(
                    name = nameState.value.trim(),
                    emoji = emojiState.value.trim(),
                    description = descState.value.trim(),
                    personality = personalityState.value.trim(),
                    scenario = scenarioState.value.trim(),
                    greeting = greetingState.value.trim(),
                )
            )
        }
    }
}
