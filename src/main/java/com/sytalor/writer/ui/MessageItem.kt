/*
 * Renders one chat message, choosing its layout from the role string. A "user" message returns
 * early after a right-aligned bubble, and a "system" message returns early as a faint small label.
 * Every other role falls through to the assistant column. Both the bubble and the column sit
 * inside MessageWithRecallMenu, which gets its recallable flag from AppState.canRecall and
 * callbacks bound to this message.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Price

// Draws a single chat message: a user bubble with recall and backup actions, a system label, or an
// assistant message with its reasoning, content, disclaimer, continue button and actions.
@Composable
fun MessageItem(
    msg: Msg,
    pricing: Map<String, Price>,
    translated: String?,
    onRequest: ((Msg) -> Unit)? = null,
    onRegenerate: (() -> Unit)? = null,
    showAiDisclaimer: Boolean = false,
    showContinue: Boolean = false,
    reasoningStopped: Boolean = false,
    onRecall: ((Msg) -> Unit)? = null,
    onViewBackup: ((Msg) -> Unit)? = null,
    canViewBackup: Boolean = false
) {
    if (msg.role == "user") {
        val recallable = AppState.canRecall(msg)
        // The nullable handlers are wrapped with ?.invoke, so the menu always gets a lambda. When
        // onRecall or onViewBackup is null, that lambda does nothing.
        MessageWithRecallMenu(msg, recallable, { onRecall?.invoke(msg) }, { onViewBackup?.invoke(msg) }, canViewBackup) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                // The 320dp width cap makes long text wrap inside the bubble, and Arrangement.End
                // pushes the bubble to the right edge.
                Box(
                    Modifier.widthIn(max = 320.dp)
                        .background(Yc.userBubble, RoundedCornerShape(16.dp))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) { MarkdownText(msg.content, Yc.text) }
            }
        }
        return
    }
    if (msg.role == "system") {
        Text(msg.content, color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
        return
    }
    // Any role other than "user" or "system" reaches this point, including unexpected ones.
    val recallable = AppState.canRecall(msg)
    MessageWithRecallMenu(msg, recallable, { onRecall?.invoke(msg) }, { onViewBackup?.invoke(msg) }, canViewBackup) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (msg.reasoning.isNotBlank()) {
                // The translation shown is the translated argument first, then the stored
                // reasoningTranslated if it is not blank, otherwise null. onRequest becomes a
                // no-argument lambda bound to msg and stays null when onRequest is null.
                ReasoningRow(
                    msg.reasoning,
                    translated ?: msg.reasoningTranslated.takeIf { it.isNotBlank() },
                    onRequest?.let { { it(msg) } },
                    elapsedMs = msg.reasoningMs,
                    stopped = reasoningStopped
                )
                Spacer(Modifier.height(10.dp))
            }
            MarkdownText(msg.content)
            Spacer(Modifier.height(8.dp))
            if (showAiDisclaimer) AiDisclaimer()
            if (showContinue) {
                Spacer(Modifier.height(14.dp))
                // With no onRegenerate, the button still shows but its handler is empty.
                ContinueButton(onRegenerate ?: {})
            }
            Spacer(Modifier.height(12.dp))
            // The sixth argument is true when any tokens were counted, for example 0 in and 12
            // out. It is also true for an "imported" message with zero tokens.
            MessageActions(
                msg.content, msg.model, msg.tokensIn, msg.tokensOut, pricing,
                msg.tokensIn + msg.tokensOut > 0 || msg.source == "imported",
                onRegenerate != null, onRegenerate
            )
        }
    }
}
