/*
 * Lays out one streamed reply in a full-width column: an optional reasoning card, the markdown
 * body, a disclaimer, an optional continue button and the message actions. It only reads the
 * stream's reasoning, text, start time and model.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Price
import com.sytalor.writer.core.StreamState

@Composable
internal fun LazyItemScope.ChatScreenMessageContent(showStoppedCard: Boolean, stream: StreamState, showContinue: Boolean, onRegenerate: () -> Unit, pricing: Map<String, Price>) =
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (showStoppedCard && stream.reasoning.isNotBlank()) {
            // Elapsed time runs from startedAt to now and is taken at composition time. A
            // startedAt of 0 or less gives 0, so startedAt 1000 and now 4500 give 3500 ms.
            ReasoningRow(stream.reasoning, null, null, elapsedMs = if (stream.startedAt > 0) System.currentTimeMillis() - stream.startedAt else 0L, stopped = true).also { Spacer(Modifier.height(12.dp)) }
        }
        if (stream.text.isNotBlank()) MarkdownText(stream.text)
        AiDisclaimer()
        // A 14 dp gap comes before the button, and the button calls onRegenerate.
        if (showContinue) Spacer(Modifier.height(14.dp)).also { ContinueButton(onRegenerate) }
        Spacer(Modifier.height(12.dp))
        // Always rendered without cost or regenerate, so the token counts are fixed at 0.
        MessageActions(stream.text, stream.model, tokensIn = 0, tokensOut = 0, pricing = pricing, showCost = false, showRegenerate = false, onRegenerate = onRegenerate)
    }
