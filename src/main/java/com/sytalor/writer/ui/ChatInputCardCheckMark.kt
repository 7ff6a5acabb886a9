/*
 * Shows a bold check mark in the primary color, but only while the shared effort value equals this
 * key.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ChatInputCardCheckMark(key: String, effort: MutableState<String>) {
    if (effort.value == key) Text(
        "✓", color = Yc.primary, fontWeight = FontWeight.Bold
    )
}
