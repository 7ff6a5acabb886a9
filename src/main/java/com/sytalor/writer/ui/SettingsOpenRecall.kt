/*
 * Opens the recall settings dialog by setting its shown flag to true.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SettingsOpenRecall(
  private val recallSettingsOpenDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    recallSettingsOpenDelegate.value = true
  }
}
