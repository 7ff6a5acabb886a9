/*
 * Settings transform that commits the four text-to-speech drafts, trimming each one first.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.Settings

internal class SettingsTtsSaveUpdate(
  private val ttsBaseUrlDraftDelegate: MutableState<String>,
  private val ttsModelDraftDelegate: MutableState<String>,
  private val ttsVoiceDraftDelegate: MutableState<String>,
  private val ttsApiKeyDraftDelegate: MutableState<String>,
) : (Settings) -> Settings {
  /**
   * A draft that is blank after trimming gets the same default SettingsTtsOpen shows, so a voice
   * of "  " becomes "stella", while a blank key stays empty.
   */
  override fun invoke(s: Settings): Settings = s.copy(
    ttsBaseUrl = ttsBaseUrlDraftDelegate.value.trim().ifBlank { "https://api.xiaomimimo.com/v1" },
    ttsModel = ttsModelDraftDelegate.value.trim().ifBlank { "mimo-tts" },
    ttsVoice = ttsVoiceDraftDelegate.value.trim().ifBlank { "stella" },
    ttsApiKey = ttsApiKeyDraftDelegate.value.trim(),
  )
}
