/*
 * Draws a full-width Material 3 button with 12 dp rounded corners, a Yc.primary container and
 * white content, showing the given text and calling onClick on tap.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 人设页的主按钮。 */
@Composable
internal fun PersonaPrimaryButton(text: String, onClick: () -> Unit) {
    // Only the container and content colors are overridden; the disabled colors keep the
    // ButtonDefaults values.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Yc.primary, contentColor = Color.White),
    ) { Text(text) }
}
