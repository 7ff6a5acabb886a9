/*
 * Zero-argument callback that pushes Route.Memory onto the bound stack through pushRoute, passing
 * the forward flag too.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class PushMemory5(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pushRoute(stack, forward, Route.Memory)
    }
}
