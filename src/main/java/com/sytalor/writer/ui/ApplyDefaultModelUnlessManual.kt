package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Store

// Applies the mode's default model unless the user has picked one manually for that mode.
internal suspend fun applyDefaultModelUnlessManual(newMode: String) {
    val manualKey = "model_manual_$newMode"
    // Only the stored value "1" counts as manual, so a missing key applies the default.
    if (Store.kvGet(manualKey) != "1") {
        AppState.updateSettings(
            ModelSettingsCopy(newMode)
        )
    }
}
