/*
 * Saves the pin flag, then reloads the session list to show it.
 */
package com.sytalor.writer.core

/** 置顶/取消置顶会话 */
internal suspend fun pinSession(id: String, pinned: Boolean) {
    Store.setPinned(id, pinned)
    AppState.refreshSessions()
}
