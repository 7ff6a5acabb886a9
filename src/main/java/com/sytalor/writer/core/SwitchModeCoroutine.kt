/*
 * Saves the updated copy of the session with its new mode and model, makes it the current session
 * and refreshes the session list.
 */
package com.sytalor.writer.core

/** 切换会话模式，并按模式选用对应的模型（为空时使用默认模型） */
suspend fun switchModeCoroutine(mode: String, cur: Session) {
    val settings = AppState._settings.value
    val model = if (mode == "tavern") {
        settings.tavernModel.ifBlank { "deepseek-reasoner" }
    } else {
        settings.novelModel.ifBlank { "deepseek-chat" }
    }
    val session = cur.copy(mode = mode, model = model)
    Store.upsertSession(session)
    AppState._current.value = session
    AppState.refreshSessions()
}
