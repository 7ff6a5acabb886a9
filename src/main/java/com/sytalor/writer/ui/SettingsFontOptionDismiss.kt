/*
 * Hides the font family picker by clearing its flag and leaves the draft family untouched.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SettingsFontOptionDismiss(
  private val pickFontFamilyDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    pickFontFamilyDelegate.value = false
  }
}
