/*
 * Closes the mode dialog by setting its shared flag to false, without starting any import.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CloseModeDialog(
    private val modeDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        modeDialogDelegate.value = false
    }
}
