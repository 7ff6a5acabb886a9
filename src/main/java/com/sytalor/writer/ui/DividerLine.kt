package com.sytalor.writer.ui

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** 列表分隔线。 */
@Composable
fun DividerLine() {
    HorizontalDivider(thickness = 1.dp, color = Yc.line)
}
