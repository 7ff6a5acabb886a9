/*
 * Dismiss callback that closes the font picker by clearing its shared flag.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class PickFontDismiss(
    private val pickFont: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            pickFont.value = false
        }
}
