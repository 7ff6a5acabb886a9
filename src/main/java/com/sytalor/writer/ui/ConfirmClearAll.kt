/*
 * Confirms clear-all by hiding the confirmation dialog first and then calling
 * AppState.clearAllData.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState

internal class ConfirmClearAll(
    private val clearDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clearDialogDelegate.value = false
        AppState.clearAllData()
    }
}
