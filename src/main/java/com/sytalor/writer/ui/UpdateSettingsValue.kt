package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

internal object UpdateSettingsValue : (Double) -> Unit {
    override fun invoke(d: Double) {
        // Settings keeps no TTS rate, so d is not stored; the settings are copied unchanged.
        AppState.updateSettings { s ->
            s.copy(
            )
        }
    }
}
