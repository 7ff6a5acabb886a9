/*
 * Opens the font family picker after seeding its draft from the settings captured at construction,
 * so the picker starts at that stored family.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.Settings

internal class SettingsPickFontFamily(
  private val settings: Settings,
  private val draftFontFamilyDelegate: MutableState<String>,
  private val pickFontFamilyDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    draftFontFamilyDelegate.value = settings.fontFamily
    pickFontFamilyDelegate.value = true
  }
}
