/*
 * Label for the Flash model entry, in the primary color unless the mode is "tavern".
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ChatInputCardFlashModeLabel(mode: String) {
    // The colors mirror the Pro label, so exactly one of the two labels is highlighted.
    Text(
        "模型：普通 (Flash)",
        color = if (mode == "tavern") Yc.text else Yc.primary,
    )
}
