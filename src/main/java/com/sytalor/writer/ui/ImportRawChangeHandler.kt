/*
 * Handles edits to the raw import text. It stores the new text and drops the earlier preview and
 * error, since a parse produced them from older text.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.domain.PersonaEngine

internal class ImportRawChangeHandler(
    private val raw: MutableState<String>,
    private val preview: MutableState<PersonaEngine.Card?>,
    private val error: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        raw.value = text
        preview.value = null
        error.value = ""
    }

}
