/*
 * Wraps popRoute as a no-argument callback bound to one route stack and its direction state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class PopRoute(
    private val stack: SnapshotStateList<Route>,
    private val forwardState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        popRoute(stack, forwardState)
    }
}
