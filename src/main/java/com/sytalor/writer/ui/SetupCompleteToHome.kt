/*
 * Finishes setup by marking settings onboarded, flagging forward navigation, then replacing the
 * whole route stack with Home alone.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState

internal class SetupCompleteToHome(
    private val stack: SnapshotStateList<Route>,
    private val forwardState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        AppState.updateSettings(MarkOnboardedOnHome)
        // Set before the stack changes, so a transition that reads forwardState sees the forward
        // direction.
        forwardState.value = true
        // Clearing first leaves Home as the only entry.
        stack.clear()
        stack.add(Route.Home)
    }
}
