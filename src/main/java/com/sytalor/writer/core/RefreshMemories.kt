/*
 * Reloads global memories and, when a session is open, its session memories; otherwise session
 * memories are emptied.
 */
package com.sytalor.writer.core

/** 刷新记忆列表(全局 + 当前会话) */
internal suspend fun refreshMemories() {
    AppState._memGlobal.value = Store.memories("global")
    AppState._current.value?.id.let { sid -> AppState._memSession.value = if (sid == null) emptyList() else Store.memories("session", sid) }
}
