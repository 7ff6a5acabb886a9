/*
 * Draws an ImageVector as a decorative image, optionally recoloured. The vector is wrapped in a
 * remembered painter. A tint other than Color.Unspecified becomes ColorFilter.tint, which repaints
 * every drawn pixel in that colour and keeps its alpha. Without a tint, the icon keeps the colours
 * of its own paths.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter

@Composable
fun OfficialIcon(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
) {
    Image(
        painter = rememberVectorPainter(icon),
        contentDescription = null,
        modifier = modifier,
        colorFilter = if (tint == Color.Unspecified) null else ColorFilter.tint(tint),
    )
}
