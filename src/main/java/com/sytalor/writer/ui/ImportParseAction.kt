package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.domain.PersonaEngine

internal class ImportParseAction(
    private val raw: MutableState<String>,
    private val preview: MutableState<PersonaEngine.Card?>,
    private val error: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Preview and error both come from one parse, so each parse replaces the earlier results.
        // A parse that throws (the text path's hidden patterns are blank) shows its message too.
        val result = runCatching { PersonaEngine.parseImport(raw.value) }
            .getOrElse { PersonaEngine.ImportResult(null, "解析失败：${it.message}") }
        preview.value = result.card
        error.value = result.error
    }

}
