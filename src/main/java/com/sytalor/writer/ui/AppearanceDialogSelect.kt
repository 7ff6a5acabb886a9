/*
 * Binds one string value to a select callback and passes it on each invoke.
 */
package com.sytalor.writer.ui

internal class AppearanceDialogSelect(
  private val onSelect: (String) -> Unit,
  private val value: String,
) : () -> Unit {
  override fun invoke() {
    onSelect(value)
  }
}
