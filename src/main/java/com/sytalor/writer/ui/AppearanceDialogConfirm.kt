/*
 * Wraps a no-argument confirm callback as a function object that forwards each call.
 */
package com.sytalor.writer.ui

internal class AppearanceDialogConfirm(
  private val onConfirm: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    onConfirm()
  }
}
