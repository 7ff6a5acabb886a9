/*
 * Text-change handler that writes each new scenario string, untrimmed, into the shared Compose
 * state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CharacterDialogScenarioChange(
    private val scenarioState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        scenarioState.value = it
    }
}
