/*
 * Asks AppState to create a new tavern session for this card. It then passes the returned session
 * id to the start-chat callback, so the session exists first.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.CharacterCard

internal class TavernStartChatAction(
    private val card: CharacterCard,
    private val onStartChat: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val sessionId = AppState.newTavernSession(card)
        onStartChat(sessionId)
    }
}
