/*
 * Deletes a session and refreshes the list, clearing the current session and messages only if that
 * session was open.
 */
package com.sytalor.writer.core

/** 删除会话；若删的是当前会话则清空正文区。 */
suspend fun deleteSession(id: String) {
    Store.deleteSession(id)
    if (AppState._current.value?.id == id) { AppState._current.value = null; AppState._messages.value = emptyList() }
    AppState.refreshSessions()
}
