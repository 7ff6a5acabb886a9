/*
 * Stacks a small dim label above an input field, 6 dp apart, and passes the value, change
 * callback, placeholder, singleLine and minHeight straight through to YcField.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 带标题的输入框。 */
@Composable
internal fun PersonaField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = false,
    minHeight: Int = 0,
) {
    Column {
        Text(label, color = Yc.textDim, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(6.dp))
        // singleLine defaults to false and minHeight to 0. Both are forwarded as given, so any
        // sizing rule lives in YcField.
        YcField(value, onValueChange, placeholder, singleLine = singleLine, minHeight = minHeight)
    }
}
