package com.sytalor.writer.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// Upward chevron, sized from the canvas width only
private val ChatInputCardChevron: DrawScope.() -> Unit = {
    val w = size.width
    drawLine(Yc.textDim,
        Offset(2f, w * 0.65f),
        Offset(w / 2f, w * 0.32f),
        1.6.dp.toPx(), StrokeCap.Round)
    drawLine(Yc.textDim,
        Offset(w / 2f, w * 0.32f),
        Offset(w - 2f, w * 0.65f),
        1.6.dp.toPx(), StrokeCap.Round)
}
