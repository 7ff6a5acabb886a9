package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

internal object UpdateSettingsValue : (Double) -> Unit {
    override fun invoke(d: Double) {
        // Only ttsRate is replaced. The other settings fields are copied unchanged, and d is not
        // range-checked here.
        AppState.updateSettings { s ->
            s.copy(
                ttsRate = d
            )
        }
    }
}
