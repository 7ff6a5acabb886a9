package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushSettings(
    private val stack: SnapshotStateList<R>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    /**
     * Pushes R.Settings onto the stack shared with the other navigation actions.
     */
    override fun invoke() {
        pushRoute(stack, forward, R.Settings)
    }
}
