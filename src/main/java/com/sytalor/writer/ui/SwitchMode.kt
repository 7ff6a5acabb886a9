/*
 * Stateless callback that passes its string argument unchanged to AppState.switchMode.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

object SwitchMode : (String) -> Unit {
    override fun invoke(it: String) {
        AppState.switchMode(it)
    }
}
