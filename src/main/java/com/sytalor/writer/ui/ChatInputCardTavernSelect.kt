/*
 * A click handler that switches the mode to "tavern", then closes the model menu.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class ChatInputCardTavernSelect(
    private val onModeChange: (String) -> Unit,
    private val modelMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // This is the same value that the Pro label treats as selected.
        onModeChange("tavern")
        modelMenu.value = false
    }
}
