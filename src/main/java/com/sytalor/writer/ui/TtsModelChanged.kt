/*
 * Text-change callback that stores each new model value in its draft state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class TtsModelChanged(
    private val ttsModelDraft: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            ttsModelDraft.value = it
        }
}
