/*
 * Wraps content in a full-width Box whose Yc.surface background and 1 dp Yc.line border use the
 * same 16 dp rounded shape; the content itself is not clipped.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 人设页的圆角底板；内边距由内容自己给。 */
@Composable
internal fun PersonaSurface(content: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxWidth().background(Yc.surface, RoundedCornerShape(16.dp))
            .border(1.dp, Yc.line, RoundedCornerShape(16.dp))
    ) { content() }
}
