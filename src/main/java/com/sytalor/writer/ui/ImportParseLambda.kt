package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.domain.PersonaEngine

internal class ImportParseLambda(
    private val raw: MutableState<String>,
    private val preview: MutableState<PersonaEngine.Card?>,
    private val error: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val rawVal = raw.value
        // Preview and error both come from one parse, so each parse replaces the earlier results.
        val result = PersonaEngine.parseImport(rawVal)
        preview.value = result.card
        error.value = result.error
    }

}
