/*
 * Deletes the last assistant reply from the store and the in-memory list, then restarts streaming
 * for the session from the remaining messages.
 */
package com.sytalor.writer.core

internal suspend fun regenerate(lastAssistant: Msg?, session: Session, extraSystem: String) {
    if (lastAssistant != null) {
        Store.deleteMessage(lastAssistant.id)
        AppState._messages.value = AppState._messages.value.filterNot { it.id == lastAssistant.id }
    }
    // With no provider or no usable key, this returns silently after the deletion has already
    // happened.
    val provider = AppState.provider() ?: return
    // Prefer the first non-blank provider key, falling back to the account token.
    val key = provider.keys.firstOrNull { it.isNotBlank() }
        ?: Vault.get("account_token") ?: return
    AppState.startStream(session, provider, key, AppState.modelFor(session), AppState._messages.value, extraSystem)
}
