package com.sytalor.writer.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.AppState

internal class RecallSettingsConfirm(
  private val onDismiss: () -> Unit,
  private val daysDelegate: MutableIntState,
  private val scopeDelegate: MutableState<String>,
  private val maxBackupsDelegate: MutableIntState,
) : () -> Unit {
  /**
   * Confirming always commits the current draft values, and the settings are written before
   * onDismiss runs.
   */
  override fun invoke() {
    AppState.updateSettings(RecallSettingsApply(daysDelegate, scopeDelegate, maxBackupsDelegate))
    onDismiss()
  }
}
