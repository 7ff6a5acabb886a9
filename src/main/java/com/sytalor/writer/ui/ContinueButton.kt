/*
 * Draws a full-width tappable pill whose fill and outline colours come from Yc, with one centred
 * text label; it keeps no state and passes each tap straight to the caller's lambda.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Pill-shaped button that runs its click action and shows the label for continuing generation.
@Composable
internal fun ContinueButton(onClick: () -> Unit) {
    // Padding comes last in the modifier chain, so the 10 dp of vertical space sits inside the
    // clickable area and the border. RoundedCornerShape(50) means corners at 50 percent of the
    // size, which gives fully round ends at any width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .background(Yc.surface2, RoundedCornerShape(50))
            .border(1.dp, Yc.line, RoundedCornerShape(50))
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) { Text("继续生成", color = Yc.text, style = MaterialTheme.typography.bodyMedium) }
}
