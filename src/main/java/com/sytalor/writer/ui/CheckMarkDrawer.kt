/*
 * Draws a small upward chevron as two rounded strokes, both in the dimmed text color with a 1.6dp
 * width converted to pixels.
 */
package com.sytalor.writer.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal object CheckMarkDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.apply {
            // Heights are scaled from the width too: with w = 24px the points are (2, 16.32), (12,
            // 7.2) and (22, 16.32).
            val w = size.width
            // Two strokes meeting at the top center, forming a chevron
            drawLine(
                color = Yc.textDim,
                start = Offset(2f, w * 0.68f),
                end = Offset(w / 2f, w * 0.3f),
                strokeWidth = 1.6.dp.toPx(),
                cap = StrokeCap.Round,
            )
            drawLine(
                color = Yc.textDim,
                start = Offset(w / 2f, w * 0.3f),
                end = Offset(w - 2f, w * 0.68f),
                strokeWidth = 1.6.dp.toPx(),
                cap = StrokeCap.Round,
            )
        }
    }

}
