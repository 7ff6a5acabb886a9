/*
 * Fills the text-to-speech drafts with a fixed base URL, model and voice, and may fill the key
 * draft from the first provider. Only draft states change here; nothing goes into settings.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState

internal class TtsPresetAction(
    private val ttsBaseUrlDraft: MutableState<String>,
    private val ttsModelDraft: MutableState<String>,
    private val ttsVoiceDraft: MutableState<String>,
    private val ttsApiKeyDraft: MutableState<String>
) : () -> Unit {
    override fun invoke() {
            // These three overwrite whatever the user had typed.
            ttsBaseUrlDraft.value = "https://api.xiaomimimo.com/v1"
            ttsModelDraft.value = "mimo-v2.5-tts"
            ttsVoiceDraft.value = "stella"
            // Reuse the first non-blank key of the first provider, if any
            val existingKey = AppState.providers.value
                .firstOrNull()?.keys?.firstOrNull { it.isNotBlank() }
                .orEmpty()
            // A key the user already typed is kept, and when the first provider has no non-blank
            // key the empty result leaves the draft alone.
            if (ttsApiKeyDraft.value.isBlank() && existingKey.isNotBlank()) ttsApiKeyDraft.value = existingKey
            AppState.toast("已填入推荐配置")
        }
}
