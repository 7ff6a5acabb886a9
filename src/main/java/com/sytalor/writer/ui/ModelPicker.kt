/*
 * Handles a manual model pick. It stores the pick as that mode's manual choice in the background,
 * switches to the picked mode and shows a toast.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import kotlinx.coroutines.launch

internal class ModelPicker(private val onModeChange: (String) -> Unit) : (String) -> Unit {
    override fun invoke(picked: String) {
        AppState.scope.launch { savePickedModel(picked) }
        onModeChange(picked)
        AppState.toast(
            if (picked == "tavern") "已选专家模型（Pro）"
            else "已选普通模型（Flash）"
        )
    }
}
