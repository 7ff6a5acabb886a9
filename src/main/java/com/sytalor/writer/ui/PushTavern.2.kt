package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Stack and forward are captured once, and every call hands both to push with R.Tavern.
 */
class PushTavern(
    private val stack: SnapshotStateList<R>,
    private val forward: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit = push(stack, forward, R.Tavern)
}
