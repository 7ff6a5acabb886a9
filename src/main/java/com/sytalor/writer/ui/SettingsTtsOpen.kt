/*
 * Seeds the four text-to-speech drafts from settings, then shows the dialog.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.Settings

internal class SettingsTtsOpen(
  private val settings: Settings,
  private val ttsBaseUrlDraftDelegate: MutableState<String>,
  private val ttsModelDraftDelegate: MutableState<String>,
  private val ttsVoiceDraftDelegate: MutableState<String>,
  private val ttsApiKeyDraftDelegate: MutableState<String>,
  private val ttsDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    // A blank base URL, model or voice falls back to the same fixed defaults that
    // SettingsTtsSaveUpdate applies, while the API key is copied as is, with no default.
    ttsBaseUrlDraftDelegate.value = settings.ttsBaseUrl.ifBlank { "https://api.xiaomimimo.com/v1" }
    ttsModelDraftDelegate.value = settings.ttsModel.ifBlank { "mimo-tts" }
    ttsVoiceDraftDelegate.value = settings.ttsVoice.ifBlank { "stella" }
    ttsApiKeyDraftDelegate.value = settings.ttsApiKey
    ttsDelegate.value = true
  }
}
