package com.sytalor.writer.core

internal suspend fun refreshSessions() {
    AppState._sessions.value = Store.sessions()
    // Re-read the open session; if the store no longer has it, keep the in-memory copy.
    AppState._current.value?.let { AppState._current.value = Store.session(it.id) ?: it }
}
