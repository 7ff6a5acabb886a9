/*
 * Settings transform that copies the three recall drafts; RecallSettingsConfirm passes it to
 * AppState.updateSettings.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.Settings

/**
 * 把召回对话框里选定的天数、范围和备份上限写进设置。
 */
internal class RecallSettingsApply(
  private val daysDelegate: MutableIntState,
  private val scopeDelegate: MutableState<String>,
  private val maxBackupsDelegate: MutableIntState,
) : (Settings) -> Settings {
  /**
   * Drafts are read when invoke runs, not when the object is built, so edits made afterwards still
   * count.
   */
  override fun invoke(s: Settings): Settings = s.copy(
    recallDays = daysDelegate.intValue,
    recallScope = scopeDelegate.value,
    recallMaxBackups = maxBackupsDelegate.intValue,
  )
}
