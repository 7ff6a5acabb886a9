/*
 * Handles the tavern import choice: it sets the pending mode to "tavern", hides the mode dialog
 * and then calls launchImport with the same shared launcher.
 */
package com.sytalor.writer.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class TavernImportClick(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val pendingModeDelegate: MutableState<String>,
    private val modeDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pendingModeDelegate.value = "tavern"
        modeDialogDelegate.value = false
        launchImport(importLauncher)
    }
}
