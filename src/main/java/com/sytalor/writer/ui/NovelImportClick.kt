/*
 * Handles the novel import choice: it stores "novel" as the pending mode, closes the mode dialog
 * and then opens the picker through launchImport with the shared launcher.
 */
package com.sytalor.writer.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class NovelImportClick(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val pendingModeDelegate: MutableState<String>,
    private val modeDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pendingModeDelegate.value = "novel"
        modeDialogDelegate.value = false
        launchImport(importLauncher)
    }
}
