/*
 * Dismisses the clear-all confirmation by setting its shared dialog flag to false, leaving all
 * data untouched.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CancelClearAll(
    private val clearDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clearDialogDelegate.value = false
    }
}
