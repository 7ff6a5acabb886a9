package com.sytalor.writer.core

internal suspend fun refreshSessions() {
    AppState._sessions.value = Store.sessions()
    // Re-read the open session; if the store no longer has it, keep the in-memory copy. A session
    // opened meanwhile is left alone.
    AppState._current.value?.let { cur ->
        val fresh = Store.session(cur.id) ?: cur
        if (AppState._current.value?.id == cur.id) AppState._current.value = fresh
    }
}
