/*
 * Draws an effort option as 13sp text, colored primary only when its key is the selected effort.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun ChatInputCardEffortOption(
    label: String,
    key: String,
    effort: MutableState<String>,
) {
    // The indent comes from two leading spaces inside the text, so it scales with the font size.
    Text(
        text = "  $label",
        color = if (effort.value == key) Yc.primary else Yc.text,
        fontSize = 13.sp
    )
}
