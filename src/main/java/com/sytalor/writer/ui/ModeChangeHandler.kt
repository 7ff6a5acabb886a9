/*
 * Handles a mode switch. It tells the caller first, then applies that mode's default model in the
 * background, unless a manual pick is stored for the mode. Last, it shows a toast.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import kotlinx.coroutines.launch

internal class ModeChangeHandler(
    private val onModeChange: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(newMode: String) {
        onModeChange(newMode)
        AppState.scope.launch { applyDefaultModelUnlessManual(newMode) }
        // Only "tavern" gets the expert-mode toast; every other mode string gets the normal-mode
        // toast.
        AppState.toast(
            if (newMode == "tavern") "已切换到专家模式（DeepSeek Pro）"
            else "已切换到普通模式（DeepSeek Flash）"
        )
    }
}
