package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * It has the same shape as the other push callables, but it pushes R.Data.
 */
class PushData(
    private val stack: SnapshotStateList<R>,
    private val forward: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit = push(stack, forward, R.Data)
}
