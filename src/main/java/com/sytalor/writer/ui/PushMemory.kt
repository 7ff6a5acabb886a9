package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PushMemory(
    private val stack: SnapshotStateList<R>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    /**
     * Holds the shared stack and forward state; each call passes both to push with R.Memory.
     * Pushes R.Memory onto the stack shared with the other navigation actions.
     */
    override fun invoke() {
        pushRoute(stack, forward, R.Memory)
    }
}
