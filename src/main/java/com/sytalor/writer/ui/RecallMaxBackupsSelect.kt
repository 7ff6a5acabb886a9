package com.sytalor.writer.ui

import androidx.compose.runtime.MutableIntState

internal class RecallMaxBackupsSelect(
  private val n: Int,
  private val maxBackupsDelegate: MutableIntState,
) : () -> Unit {
  /**
   * Changes only the draft state; RecallSettingsConfirm later copies it into settings.
   */
  override fun invoke() {
    maxBackupsDelegate.intValue = n
  }
}
