package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class RecallScopeSelect(
  private val value: String,
  private val scopeDelegate: MutableState<String>,
) : () -> Unit {
  /**
   * Changes only the draft state; RecallSettingsConfirm later copies it into settings.
   */
  override fun invoke() {
    scopeDelegate.value = value
  }
}
