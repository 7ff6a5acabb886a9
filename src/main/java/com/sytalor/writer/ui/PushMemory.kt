package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushMemory(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    /**
     * Holds the shared stack and forward state; each call passes both to push with Route.Memory.
     * Pushes Route.Memory onto the stack shared with the other navigation actions.
     */
    override fun invoke() {
        pushRoute(stack, forward, Route.Memory)
    }
}
