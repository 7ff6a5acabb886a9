/*
 * A zero-argument click handler that selects an effort key, reports it to the optional callback,
 * then closes the model menu.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class ChatInputCardEffortOptionSelect(
    private val key: String,
    private val onThinkingEffort: ((String) -> Unit)?,
    private val effort: MutableState<String>,
    private val modelMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        effort.value = key
        // A null callback is skipped, and local state is already set before this point.
        onThinkingEffort?.invoke(key)
        modelMenu.value = false
    }
}
