/*
 * Wipes stored content, clears the open session and messages, then reloads sessions, usage and
 * memories.
 */
package com.sytalor.writer.core

/** 清空全部本地内容（凭证保留），并重置运行态。 */
suspend fun clearAllData() {
    Store.wipeContent()
    AppState._current.value = null
    AppState._messages.value = emptyList()
    AppState.refreshSessions()
    AppState.refreshUsage(); AppState.refreshMemories()
    AppState.toast("本地内容已清空（凭证保留）")
}
