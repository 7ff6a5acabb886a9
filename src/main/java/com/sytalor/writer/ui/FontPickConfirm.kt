/*
 * Confirms a font choice: it writes the pair's first value as fontScale into the shared app
 * settings, then closes the picker by clearing its flag.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState

internal class FontPickConfirm(
    private val p: Pair<Float, String>,
    private val pickFont: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            AppState.updateSettings { it.copy(fontScale = p.first) }
            pickFont.value = false
        }
}
