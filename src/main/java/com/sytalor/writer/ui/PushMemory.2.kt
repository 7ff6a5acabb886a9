package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Holds the shared stack and forward state; each call passes both to push with R.Memory.
 */
class PushMemory(
    private val stack: SnapshotStateList<R>,
    private val forward: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit = push(stack, forward, R.Memory)
}
