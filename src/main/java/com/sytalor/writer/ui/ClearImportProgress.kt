/*
 * A reusable no-argument callback that forwards to AppState.clearImportProgress.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

internal object ClearImportProgress : () -> Unit {
    override fun invoke() { AppState.clearImportProgress() }
}
