/*
 * Menu action that passes this option's key to the thinking-effort callback, then closes the
 * thinking menu.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ThinkingEffortPick(
    private val onThinkingEffort: (String) -> Unit,
    private val state: ThinkState,
    private val thinkMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onThinkingEffort(state.key)
        thinkMenuOpen.value = false
    }
}
