/*
 * Handles the auto import choice: it stores "auto" as the pending mode, hides the mode dialog and
 * then opens the picker through launchImport with the shared launcher.
 */
package com.sytalor.writer.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class AutoImportClick(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val pendingModeDelegate: MutableState<String>,
    private val modeDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pendingModeDelegate.value = "auto"
        modeDialogDelegate.value = false
        launchImport(importLauncher)
    }
}
