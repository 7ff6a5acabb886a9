/*
 * Renders three chat-screen pieces: a dialog to view and restore a message's backed-up text, the
 * in-progress view of a streaming reply, and a fixed notice. They share no state and draw only
 * from their parameters and callbacks.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.StreamState
import kotlin.text.isBlank

// Shows the backed-up original text of a message, with restore and dismiss actions.
@Composable
internal fun RecallDialogs(viewingBackup: Pair<Msg, String>?, onDismissBackup: () -> Unit, onRestore: (Msg) -> Unit) {
  // A null pair means no backup is being viewed, so no dialog is composed.
  if (viewingBackup != null) {
    val (msg, original) = viewingBackup
    // Restore calls onRestore with the message before closing, while dismiss only closes.
    AlertDialog(onDismissBackup,
      confirmButton = { TextButton({ onRestore(msg); onDismissBackup() }) { RestoreLabel() } },
      dismissButton = { TextButton(onDismissBackup) { DismissLabel() } },
      title = { RecallTitle() }, text = { Text(original) })
  }
}

// Reply that is still being streamed: reasoning so far, then the partial text with a cursor.
@Composable
internal fun StreamingItem(stream: StreamState) {
  Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    if (stream.reasoning.isNotBlank()) {
      // Elapsed time is taken at composition, so it updates only on recomposition. A startedAt of
      // zero or less shows 0.
      ReasoningRow(stream.reasoning, null, null,
        elapsedMs = if (stream.startedAt > 0) System.currentTimeMillis() - stream.startedAt else 0L)
      Spacer(Modifier.height(6.dp))
    }
    // Whitespace-only text counts as blank and shows the placeholder. Otherwise a cursor glyph is
    // appended to the partial Markdown.
    if (stream.text.isBlank()) Text("正在思考…", style = MaterialTheme.typography.bodyMedium, color = Yc.textFaint)
    else MarkdownText(stream.text + "▍")
  }
}

@Composable
internal fun AiDisclaimer() {
  Text("本回答由 AI 生成，内容仅供参考，请仔细甄别", style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp), color = Yc.textDim)
}
