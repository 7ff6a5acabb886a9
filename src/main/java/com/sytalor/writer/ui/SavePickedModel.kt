package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Store

// Marks the model of this mode as picked manually, then applies it.
internal suspend fun savePickedModel(picked: String) {
    val manualKey = "model_manual_$picked"
    // Setting the flag first makes later applyDefaultModelUnlessManual calls for this mode skip
    // defaults.
    Store.kvSet(manualKey, "1")
    AppState.updateSettings(
        ModelSettingsCopy(picked)
    )
}
