/*
 * Zero-argument callback bound to one route stack and forward flag; each call delegates to
 * popRoute with both.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class PopRoute35(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        popRoute(stack, forward)
    }
}
