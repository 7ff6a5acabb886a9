/*
 * Restores a message's content from its stored backup, reloading the messages only when the
 * backup's session is open.
 */
package com.sytalor.writer.core

internal suspend fun restoreFromBackup(msgId: String) {
    val b = Store.recallBackup(msgId)
    if (b == null) {
        AppState.toast("备份不存在")
        return
    }
    Store.restoreMessage(msgId, b.content)
    if (AppState._current.value?.id == b.sessionId) AppState._messages.value = Store.messages(b.sessionId)
    AppState.toast("已恢复原文")
}
