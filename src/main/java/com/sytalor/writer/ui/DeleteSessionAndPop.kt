/*
 * Callback that holds a session, the route stack and a forward flag for popRoute.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Session

/** Delete the given session and go back one screen. */
class DeleteSessionAndPop(
    private val s: Session,
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        AppState.deleteSession(s.id)
        // The pop runs only after deleteSession returns, so if deleteSession throws, the stack is
        // left unchanged.
        popRoute(stack, forward)
    }
}
