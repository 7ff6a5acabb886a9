/*
 * Marks a range of text with a SpanKind, plus optional href and title strings.
 */
package com.sytalor.writer.feature.markdown

data class MdSpan(
    val start: Int,
    val end: Int,
    val kind: SpanKind,
    val href: String = "",
    val title: String = "",
)
