/*
 * Applies a chosen font option: writes its key into settings through SettingsFontOptionUpdate,
 * mirrors the key into the draft, then hides the picker.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.FontCatalog

internal class SettingsFontOptionSelect(
  private val opt: FontCatalog.FontOption,
  private val draftFontFamilyDelegate: MutableState<String>,
  private val pickFontFamilyDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    AppState.updateSettings(SettingsFontOptionUpdate(opt))
    draftFontFamilyDelegate.value = opt.key
    pickFontFamilyDelegate.value = false
  }
}
