/*
 * No-argument callback that pushes Route.Providers onto the bound stack through pushRoute, passing
 * the direction state along.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class PushProvidersRoute(
    private val stack: SnapshotStateList<Route>,
    private val forwardState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pushRoute(stack, forwardState, Route.Providers)
    }
}
