/*
 * Confirms an imported card: it hands the card to onImported first, then clears the preview and
 * the raw text, so the import form starts empty.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.domain.PersonaEngine

internal class ImportConfirmAction(
    private val onImported: (PersonaEngine.Card) -> Unit,
    private val c: PersonaEngine.Card,
    private val preview: MutableState<PersonaEngine.Card?>,
    private val raw: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onImported(c)
        preview.value = null
        raw.value = ""
    }

}
