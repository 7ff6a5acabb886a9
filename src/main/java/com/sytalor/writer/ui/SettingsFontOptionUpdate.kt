/*
 * Settings transform that replaces only fontFamily with the option's key and keeps every other
 * field.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.FontCatalog
import com.sytalor.writer.core.Settings

internal class SettingsFontOptionUpdate(
  private val opt: FontCatalog.FontOption,
) : (Settings) -> Settings {
  override fun invoke(s: Settings): Settings = s.copy(fontFamily = opt.key)
}
