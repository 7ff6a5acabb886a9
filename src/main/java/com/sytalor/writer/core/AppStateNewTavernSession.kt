/*
 * Opens a new session for a character card by marking the card active, storing the session, adding
 * a greeting message when the card has one, and then making the session current.
 */
package com.sytalor.writer.core

suspend fun newTavernSession(card: CharacterCard, session: Session, sid: String, now: Long) {
        AppState.setActiveCharacter(card.id)
        Store.upsertSession(session)
        if (card.greeting.isNotBlank()) {
            Store.insertMessage(Msg(id = Ids.new("m"), sessionId = sid, role = "assistant",
                content = card.greeting, createdAt = now))
        }
        AppState._current.value = session
        // Messages are read back from the store so that the greeting just inserted shows up.
        AppState._messages.value = Store.messages(sid)
        AppState._memSession.value = emptyList()
        AppState.refreshSessions()
}
