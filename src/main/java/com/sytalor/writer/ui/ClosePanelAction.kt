/*
 * Callable that sets the shared adding state to false when invoked.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ClosePanelAction(
    private val adding: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        adding.value = false
    }
}
