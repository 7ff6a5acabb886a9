/*
 * Saves the user message, appends it to the shown list and touches the session, may retitle the
 * session, then starts streaming with the earlier history plus this message.
 */
package com.sytalor.writer.core

suspend fun send(userMsg: Msg, session: Session, historyBefore: List<Msg>, text: String,
                 provider: Provider, apiKey: String, model: String, extraSystem: String) {
    Store.insertMessage(userMsg)
    AppState._messages.value = AppState._messages.value + userMsg
    Store.touchSession(session.id)
    // 首条消息或默认标题时自动改名
    if (historyBefore.isEmpty() || session.title.startsWith("新的")) {
        // A 30-character prompt yields a 14-character title; shorter text is kept whole.
        val t = text.trim().replace("\n", " ").take(14)
        Store.renameSession(session.id, t)
        AppState._current.value = AppState._current.value?.copy(title = t)
        AppState.refreshSessions()
    }
    AppState.startStream(session, provider, apiKey, model, historyBefore + userMsg, extraSystem)
}
