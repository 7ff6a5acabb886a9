/*
 * Label for the Pro model entry, in the primary color only when the mode is "tavern".
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ChatInputCardProModeLabel(mode: String) {
    Text(
        "模型：专家 (Pro)",
        color = if (mode == "tavern") Yc.primary else Yc.text,
    )
}
