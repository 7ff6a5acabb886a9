/*
 * Describes one list entry: its nesting level, numbering, marker, checkbox state and text.
 */
package com.sytalor.writer.feature.markdown

data class MdItem(
    val level: Int,
    val ordered: Boolean,
    val index: Int,
    val marker: String,
    val checked: Boolean?,
    val text: String,
)
