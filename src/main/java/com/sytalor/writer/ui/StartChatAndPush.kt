/*
 * Starts a chat in AppState from m and text, then pushes a ChatRoute onto the shared stack.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState

internal class StartChatAndPush(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : (String, String) -> Unit {
    override fun invoke(m: String, text: String) {
        // The value startChat returns becomes the id of the new ChatRoute.
        val s = AppState.startChat(m, text)
        pushRoute(stack, forward, Route.ChatRoute(s))
    }
}
