/*
 * Stateless callback that passes its string argument unchanged to AppState.setSessionModel.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

object SetSessionModel : (String) -> Unit {
    override fun invoke(it: String) {
        AppState.setSessionModel(it)
    }
}
