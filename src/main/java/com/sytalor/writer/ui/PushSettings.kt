package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushSettings(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    /**
     * Pushes Route.Settings onto the stack shared with the other navigation actions.
     */
    override fun invoke() {
        pushRoute(stack, forward, Route.Settings)
    }
}
