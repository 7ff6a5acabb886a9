/*
 * Shows the normal-mode model name, in the brand color unless the mode is "tavern", where it uses
 * the plain text color.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ModeLabelNovel(
    private val mode: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "普通模式 · DeepSeek Flash",
            color = if (mode == "tavern") Yc.text else Yc.officialBrand,
        )
    }
}
