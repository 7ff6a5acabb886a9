/*
 * Renders an effort option's label in the primary color when the shared effort state matches its
 * key, and otherwise in the normal text color.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ChatInputCardEffortLabel(key: String, label: String, effort: MutableState<String>) {
    Text(
        label, color = if (effort.value == key) Yc.primary else Yc.text, style = MaterialTheme.typography.bodyMedium
    )
}
