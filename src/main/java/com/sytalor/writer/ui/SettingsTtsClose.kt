/*
 * Hides the text-to-speech dialog by clearing its flag and leaves the drafts as they are.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SettingsTtsClose(
  private val ttsDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    ttsDelegate.value = false
  }
}
