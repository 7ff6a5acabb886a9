/*
 * Saves the text-to-speech drafts through SettingsTtsSaveUpdate, then hides the dialog.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.AppState

internal class SettingsTtsSave(
  private val ttsBaseUrlDraftDelegate: MutableState<String>,
  private val ttsModelDraftDelegate: MutableState<String>,
  private val ttsVoiceDraftDelegate: MutableState<String>,
  private val ttsApiKeyDraftDelegate: MutableState<String>,
  private val ttsDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    // Settings are written before the dialog flag is cleared, so the draft values in effect at
    // save time are the ones stored.
    AppState.updateSettings(
      SettingsTtsSaveUpdate(
        ttsBaseUrlDraftDelegate,
        ttsModelDraftDelegate,
        ttsVoiceDraftDelegate,
        ttsApiKeyDraftDelegate,
      )
    )
    ttsDelegate.value = false
  }
}
