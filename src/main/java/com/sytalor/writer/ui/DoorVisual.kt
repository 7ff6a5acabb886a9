/*
 * An immutable bundle of display values: a description, an icon, an accent color, an integer
 * budget and section hint strings keyed by string.
 */
package com.sytalor.writer.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class DoorVisual(
    val description: String,
    val icon: ImageVector,
    val accent: Color,
    val budget: Int,
    val sectionHints: Map<String, String>,
)
