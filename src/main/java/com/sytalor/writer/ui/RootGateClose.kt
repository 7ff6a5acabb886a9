/*
 * Closes the gate by setting its held Boolean state to false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class RootGateClose(private val gateState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        gateState.value = false
    }
}
