/*
 * Wraps OutlinedTextField in the app's look: full width, 12 dp rounded corners, a primary-coloured
 * border and cursor when focused, and the line colour when not.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/** 统一样式的输入框；minHeight 以 dp 计，0 表示不限。 */
@Composable
fun YcField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    singleLine: Boolean = true,
    minHeight: Int = 0,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // heightIn sets only a lower bound, so a minHeight of 0 adds no constraint and a multi-line
    // field still grows with its text; the placeholder and the entered text share textStyle, with
    // the entered text recoloured to Yc.text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().heightIn(min = minHeight.dp),
        placeholder = { Text(placeholder, color = Yc.textFaint, style = textStyle) },
        singleLine = singleLine,
        textStyle = textStyle.copy(color = Yc.text),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Yc.primary, unfocusedBorderColor = Yc.line, cursorColor = Yc.primary,
        ),
    )
}
