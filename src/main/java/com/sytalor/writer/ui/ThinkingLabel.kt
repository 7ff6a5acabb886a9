/*
 * Renders a thinking-effort option's label in the medium body style, highlighted in the brand
 * color when its key matches the current effort and in the plain text color otherwise.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ThinkingLabel(
    private val state: ThinkState,
    private val thinkingEffort: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            state.label,
            color = if (thinkingEffort == state.key) Yc.officialBrand else Yc.text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
