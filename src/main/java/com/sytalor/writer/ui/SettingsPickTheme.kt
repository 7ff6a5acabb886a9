/*
 * Opens the theme picker after copying the appearance from the settings passed in into the draft,
 * so the picker starts from saved values.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.Settings

internal class SettingsPickTheme(
  private val settings: Settings,
  private val draftAppearanceDelegate: MutableState<String>,
  private val pickThemeDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    draftAppearanceDelegate.value = settings.appearance
    pickThemeDelegate.value = true
  }
}
