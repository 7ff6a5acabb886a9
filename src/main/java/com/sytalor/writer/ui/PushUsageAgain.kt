package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushUsageAgain(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Pushes Route.Usage, the same route that PushUsage pushes.
        pushRoute(stack, forward, Route.Usage)
    }
}
