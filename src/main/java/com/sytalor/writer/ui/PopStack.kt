/*
 * A callable that hands the shared route stack and forward flag to popRoute on each call.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PopStack(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        popRoute(stack, forward)
    }
}
