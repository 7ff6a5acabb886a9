package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushData(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    /**
     * It has the same shape as the other push callables, but it pushes Route.Data.
     * Pushes Route.Data onto the stack shared with the other navigation actions.
     */
    override fun invoke() {
        pushRoute(stack, forward, Route.Data)
    }
}
