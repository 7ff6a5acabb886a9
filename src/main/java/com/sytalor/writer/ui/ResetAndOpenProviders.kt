/*
 * Marks settings as onboarded, then makes Providers the only route on the stack, with the forward
 * flag set.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState

class ResetAndOpenProviders(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        AppState.updateSettings(MarkOnboardedOnReset)
        forward.value = true
        // Clear, then add: a stack of [Tavern, Settings] ends as [Providers].
        stack.clear()
        stack.add(Route.Providers)
    }
}
