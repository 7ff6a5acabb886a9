/*
 * Saves a session's new title, patches the open session copy, then reloads the session list.
 */
package com.sytalor.writer.core

internal suspend fun renameSession(id: String, title: String) {
    Store.renameSession(id, title)
    if (AppState._current.value?.id == id) AppState._current.value = AppState._current.value?.copy(title = title)
    AppState.refreshSessions()
}
