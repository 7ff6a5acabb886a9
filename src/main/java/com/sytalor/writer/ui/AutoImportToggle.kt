/*
 * A reusable callback that passes each switch value straight to AppState.setAutoImport.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

internal object AutoImportToggle : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { AppState.setAutoImport(it) }
}
