/*
 * Renders a collapsible reasoning block whose header shows the thinking time or a stopped notice
 * and toggles the body open. When the block is open and has no translation, it asks the caller for
 * one; a sentinel translation value marks a request in flight. Once a non-blank translation
 * exists, it is shown by default, with a link to switch to the original.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 可折叠的思维链块：标题行显示用时，展开后显示正文，有译文时可切换原文/译文。 */
@Composable
internal fun ReasoningRow(
    text: String,
    translated: String?,
    onRequest: (() -> Unit)?,
    defaultOpen: Boolean = false,
    elapsedMs: Long = 0L,     // 思考耗时（标题行小字显示）
    stopped: Boolean = false, // 为 true 时显示"已停止"
) {
    // Keyed on text, so new reasoning text resets the block to defaultOpen.
    var open by remember(text) { mutableStateOf(defaultOpen) }
    // Not keyed, so the original/translation choice survives a change of text.
    var showOriginal by remember { mutableStateOf(false) }
    val busy = translated == "__TRANSLATING__"
    // Null, blank or the in-progress sentinel all count as no translation, so the original text is
    // shown.
    val hasZh = !translated.isNullOrBlank() && !busy
    val displayText = if (hasZh && !showOriginal) translated!! else text
    val elapsedText: String = when {
        // Stopped wins over any elapsed time.
        stopped -> "已停止"
        // Integer division floors and the minimum is one, so 500 ms shows 1 second and 2999 ms
        // shows 2 seconds.
        elapsedMs > 0               -> "已深度思考（用时 ${(elapsedMs / 1000).coerceAtLeast(1)} 秒）"
        else -> "已深度思考"
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Yc.surface2, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // 标题行，点击切换展开/收起
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { open = !open },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(elapsedText, style = MaterialTheme.typography.bodySmall, color = Yc.textDim)
            // The weighted spacer pushes the toggle label to the right edge.
            Spacer(Modifier.weight(1f))
            Text(if (open) "收起" else "展开", style = MaterialTheme.typography.labelSmall, color = Yc.primary,
                modifier = Modifier.padding(4.dp))
        }
        // The request effect runs once per text while open; collapsing removes it, so reopening
        // with translated still null requests again.
        if (open) {
            // 仅在展开、且尚无译文时触发请求
            if (onRequest != null && translated == null) LaunchedEffect(text) { onRequest() }
            Spacer(Modifier.height(6.dp))
            Text(displayText, style = MaterialTheme.typography.bodySmall, color = Yc.textDim)
            if (hasZh) {
                Text(
                    if (showOriginal) "查看译文" else "查看原文",
                    style = MaterialTheme.typography.labelSmall, color = Yc.primary,
                    modifier = Modifier
                        .clickable { showOriginal = !showOriginal }
                        .padding(vertical = 6.dp)
                )
            }
            // While busy, hasZh is false, so this note appears under the original text.
            if (busy) {
                Text("翻译中…", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
            }
        }
    }
}
