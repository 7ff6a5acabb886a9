package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushAccountLogin(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Pushes Route.Login, the same route that PushLogin pushes.
        pushRoute(stack, forward, Route.Login)
    }
}
