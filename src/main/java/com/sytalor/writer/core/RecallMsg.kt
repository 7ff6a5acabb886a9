/*
 * Checks the recall rules, recalls through the store with the configured backup limit, and reloads
 * messages only if that session is current.
 */
package com.sytalor.writer.core

/** 撤回单条消息,若属当前会话则刷新消息列表 */
internal suspend fun recallMsg(m: Msg) {
    if (!AppState.canRecall(m)) { AppState.toast("该消息不满足撤回条件"); return }
    Store.recallMessage(m, AppState._settings.value.recallMaxBackups)
    m.sessionId.let { sid -> if (AppState._current.value?.id == sid) AppState._messages.value = Store.messages(sid) }
    AppState.toast("已撤回")
}
