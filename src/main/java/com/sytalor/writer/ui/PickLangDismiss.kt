/*
 * Dismiss callback that hides the language picker by setting its flag false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class PickLangDismiss(
    private val pickLang: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            pickLang.value = false
        }
}
