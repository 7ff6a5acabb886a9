/*
 * Text-change callback that stores each new base URL value in its draft state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class TtsBaseUrlChanged(
    private val ttsBaseUrlDraft: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            ttsBaseUrlDraft.value = it
        }
}
