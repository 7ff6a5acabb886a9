/*
 * Text-change callback that stores each new API key value in its draft state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class TtsApiKeyChanged(
    private val ttsApiKeyDraft: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            ttsApiKeyDraft.value = it
        }
}
