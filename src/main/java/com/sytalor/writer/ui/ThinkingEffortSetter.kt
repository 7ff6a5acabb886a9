/*
 * Forwards a chosen thinking effort, together with its state holder, to persistThinkingEffort.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ThinkingEffortSetter(private val thinkingEffortState: MutableState<String>) : (String) -> Unit {
    override fun invoke(effort: String) {
        persistThinkingEffort(thinkingEffortState, effort)
    }
}
