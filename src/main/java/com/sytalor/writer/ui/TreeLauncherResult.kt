/*
 * Handles a picked folder Uri: a null result is ignored; otherwise the folder is saved first and
 * then an "auto" one-click import starts.
 */
package com.sytalor.writer.ui

import android.net.Uri
import com.sytalor.writer.core.AppState

internal object TreeLauncherResult : (Uri?) -> Unit {
    override fun invoke(it: Uri?) {
        if (it != null) {
            AppState.setImportFolder(it)
            AppState.oneClickImport("auto")
        }
    }
}
