package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushTavern(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    /**
     * Stack and forward are captured once, and every call hands both to push with Route.Tavern.
     * Pushes Route.Tavern onto the stack shared with the other navigation actions.
     */
    override fun invoke() {
        pushRoute(stack, forward, Route.Tavern)
    }
}
