/*
 * Flips the attach-open flag each time it is invoked.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ToggleAttach(private val attachOpenState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        attachOpenState.value = !attachOpenState.value
    }
}
