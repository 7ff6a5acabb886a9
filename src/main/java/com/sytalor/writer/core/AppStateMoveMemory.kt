/*
 * Rescopes a memory to global or to the current session (a null id if there is none), saves it,
 * then refreshes memories.
 */
package com.sytalor.writer.core

suspend fun moveMemory(m: Memory, toGlobal: Boolean) {
    val updated = m.copy(
        scope = if (toGlobal) "global" else "session",
        sessionId = if (toGlobal) null else AppState._current.value?.id
    )
    Store.updateMemory(updated)
    AppState.refreshMemories()
}
