/*
 * Flips toGlobal, which chooses global or session scope in SaveMemoryAction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ToggleScopeAction(
    private val toGlobal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toGlobal.value = !toGlobal.value
    }
}
