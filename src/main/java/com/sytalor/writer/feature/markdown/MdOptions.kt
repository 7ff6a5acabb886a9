/*
 * Switches for optional syntax features, each on by default, plus a maxBlocks limit defaulting to
 * 2000.
 */
package com.sytalor.writer.feature.markdown

data class MdOptions(
    val tables: Boolean = true,
    val math: Boolean = true,
    val strikethrough: Boolean = true,
    val highlight: Boolean = true,
    val taskLists: Boolean = true,
    val maxBlocks: Int = 2000,
)
