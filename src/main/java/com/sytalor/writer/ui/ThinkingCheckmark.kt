/*
 * Draws a bold brand-colored check mark only when this option's key equals the current thinking
 * effort; otherwise it emits nothing, leaving the slot empty.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ThinkingCheckmark(
    private val thinkingEffort: String,
    private val state: ThinkState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (thinkingEffort == state.key) {
            Text("✓", color = Yc.officialBrand, fontWeight = FontWeight.Bold)
        }
    }
}
