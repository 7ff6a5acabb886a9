/*
 * A click handler for the think menu that stores the effort key, hides that menu, then notifies
 * the callback.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class ChatInputCardEffortSelect(
    private val key: String,
    private val onThinkingEffort: ((String) -> Unit)?,
    private val effort: MutableState<String>,
    private val thinkMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        effort.value = key
        thinkMenu.value = false
        // The callback runs last, after the state already shows the choice, and a null callback
        // skips this step.
        onThinkingEffort?.invoke(key)
    }
}
