/*
 * Add-button handler whose target depends on the current tab: "chars" sets the add-character flag,
 * and any other tab value sets the add-world flag. Flags are only set to true here.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class TavernTabAddAction(
    private val tabState: MutableState<String>,
    private val addCharState: MutableState<Boolean>,
    private val addWorldState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (tabState.value == "chars") {
            addCharState.value = true
        } else {
            addWorldState.value = true
        }
    }
}
