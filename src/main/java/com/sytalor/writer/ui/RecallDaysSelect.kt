package com.sytalor.writer.ui

import androidx.compose.runtime.MutableIntState

internal class RecallDaysSelect(
  private val d: Int,
  private val daysDelegate: MutableIntState,
) : () -> Unit {
  /**
   * Changes only the draft state; RecallSettingsConfirm later copies it into settings.
   */
  override fun invoke() {
    daysDelegate.intValue = d
  }
}
