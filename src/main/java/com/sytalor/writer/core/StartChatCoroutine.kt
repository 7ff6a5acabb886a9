/*
 * Saves the session, adds the active character's greeting in tavern mode, refreshes the visible
 * messages and session list, then sends any non-blank opening text.
 */
package com.sytalor.writer.core

suspend fun startChatCoroutine(session: Session, mode: String, text: String, extra: String) {
    Store.upsertSession(session)
    if (mode == "tavern") {
        val card = AppState.activeCharacter()
        if (card != null && card.greeting.isNotBlank()) {
            Store.insertMessage(
                Msg(Ids.new("m"), session.id, "assistant", card.greeting, "", Ids.now())
            )
        }
    }
    // Reload shown messages only when this session is the open one.
    if (AppState._current.value?.id == session.id) {
        AppState._messages.value = Store.messages(session.id)
    }
    AppState.refreshSessions()
    if (text.isNotBlank()) AppState.send(text, extra)
}
