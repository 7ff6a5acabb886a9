/*
 * Shows the language picker by setting its flag to true.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SettingsPickLang(
  private val pickLangDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    pickLangDelegate.value = true
  }
}
