/*
 * Shows the expert-mode model name, in the brand color only when the mode is "tavern" and in the
 * plain text color otherwise.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ModeLabelPro(
    private val mode: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "专家模式 · DeepSeek Pro",
            color = if (mode == "tavern") Yc.officialBrand else Yc.text,
        )
    }
}
