/*
 * Renders a small tappable text chip whose text color and background both switch on selected.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 可点的小标签；选中时用主色。 */
@Composable
internal fun Pill(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text,
        color = if (selected) Yc.primary else Yc.textDim,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier
            .background(if (selected) Yc.primarySoft else Yc.surface2, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
