/*
 * A click handler that switches the mode to "novel" and closes the model menu.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class ChatInputCardNovelSelect(
    private val onModeChange: (String) -> Unit,
    private val modelMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The mode change is reported before the menu closes.
        onModeChange("novel")
        modelMenu.value = false
    }
}
