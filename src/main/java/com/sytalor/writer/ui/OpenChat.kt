/*
 * Opens the chat session for an id in AppState, then pushes its ChatRoute onto the shared stack.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState

internal class OpenChat(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(id: String) {
        // The session is opened before its route is pushed.
        AppState.openSession(id)
        pushRoute(stack, forward, Route.ChatRoute(id))
    }
}
