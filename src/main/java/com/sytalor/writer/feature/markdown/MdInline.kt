/*
 * Pairs plain text with styling spans laid over it.
 */
package com.sytalor.writer.feature.markdown

data class MdInline(
    val plain: String = "",
    val spans: List<MdSpan> = emptyList(),
) {
    /**
     * Whitespace-only text counts as empty even when spans exist.
     */
    fun isEmpty(): Boolean = plain.isBlank()
}
