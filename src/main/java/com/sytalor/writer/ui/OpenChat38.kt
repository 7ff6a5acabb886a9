/*
 * Callback given a session id that opens that session in AppState, then pushes a ChatRoute for the
 * same id onto the stack.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState

class OpenChat38(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(id: String) {
        AppState.openSession(id)
        pushRoute(stack, forward, Route.ChatRoute(id))
    }
}
