/*
 * Asks the provider for a single translation of a message's reasoning, then saves the result and
 * mirrors it into the translations map and the matching message.
 */
package com.sytalor.writer.core

import com.sytalor.writer.domain.Prompts
import com.sytalor.writer.net.Api
import com.sytalor.writer.net.ApiMsg

internal suspend fun requestTranslation(p: Provider, key: String, model: String, lang: String, m: Msg) {
    try {
        val msgs = listOf(
            ApiMsg("system", Prompts.translateInstructions(lang)),
            ApiMsg("user", m.reasoning.take(8000)),
        )
        val out = Api.once(p.baseUrl, key, model, msgs, 0.2, 2000).trim()
        // A blank reply, like any exception below, removes the message's entry from the
        // translations map.
        if (out.isBlank()) {
            AppState._translations.value = AppState._translations.value - m.id
            return
        }
        Store.updateMessageTranslation(m.id, out)
        AppState._translations.value = AppState._translations.value + (m.id to out)
        AppState._messages.value = AppState._messages.value.map { if (it.id == m.id) it.copy(reasoningTranslated = out) else it }
    } catch (_: Exception) {
        AppState._translations.value = AppState._translations.value - m.id
    }
}
