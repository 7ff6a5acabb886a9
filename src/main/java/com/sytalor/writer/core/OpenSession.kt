/*
 * Waits for the stored session, publishes it with its messages and session memories, resets
 * streaming, and merges back saved reasoning translations.
 */
package com.sytalor.writer.core

import kotlinx.coroutines.delay

/** 打开一个会话:等待会话可读、写 current、拉消息、拉会话记忆、清空书写状态 */
internal suspend fun openSession(id: String) {
    var s = Store.session(id); var n = 0
    // Retries up to 8 times, 80 ms apart (about 640 ms), then returns without changing state.
    while (s == null && n < 8) { delay(80); s = Store.session(id); n++ }
    if (s == null) return
    AppState._current.value = s
    val ms = Store.messages(id)
    AppState._messages.value = ms
    AppState._memSession.value = Store.memories("session", id)
    AppState._stream.value = StreamState()
    // 已翻译的思考链从消息记录恢复
    if (AppState.settings.value.cotTranslate) {
        val restored = ms.filter { it.reasoning.isNotBlank() && it.reasoningTranslated.isNotBlank() }
            .associate { it.id to it.reasoningTranslated }
        if (restored.isNotEmpty()) AppState._translations.value = AppState._translations.value + restored
    }
}
