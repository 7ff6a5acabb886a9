/*
 * Shows the font picker by setting its flag, without seeding any draft.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SettingsPickFont(
  private val pickFontDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    pickFontDelegate.value = true
  }
}
