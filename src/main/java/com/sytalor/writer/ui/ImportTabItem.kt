/*
 * Renders the character-card import step as a lazy-list item: a multi-line field for raw JSON, a
 * parse button, an error line and, once a card is parsed, a preview with a confirm button. The
 * text, parsed card and error message live in caller-owned MutableState holders. The field
 * handler, parse action and confirm action all get those same holders, so whatever they write
 * shows up here on the next recomposition. The preview and the confirm button appear only while
 * preview holds a non-null card.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytalor.writer.domain.PersonaEngine

internal class ImportTabItem(
  private val raw: MutableState<String>,
  private val preview: MutableState<PersonaEngine.Card?>,
  private val error: MutableState<String>,
  private val onImported: (PersonaEngine.Card) -> Unit
) {

  @Composable
  fun LazyItemScope.Content() {
    Text("导入角色卡", color = Yc.text, style = MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp))
    Spacer(modifier = Modifier.height(6.dp))
    Text(
      "粘贴 JSON 后点「解析 / 预览」，确认无误再导入。支持 characters[0]、data 包装与本 App 人设卡格式。",
      color = Yc.textDim,
      style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp)
    )
    Spacer(modifier = Modifier.height(12.dp))
    PersonaSurface {
      Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The unkeyed remember builds the handler once and then reuses it; it reads and writes
        // through the state holders, not through captured values.
        YcField(raw.value, remember { ImportRawChangeHandler(raw, preview, error) }, "粘贴角色卡 JSON", singleLine = false, minHeight = 180)
        Spacer(modifier = Modifier.height(12.dp))
        PersonaPrimaryButton("解析 / 预览", onClick = remember { ImportParseAction(raw, preview, error) })
        // isNotBlank also hides the error line when the message is only whitespace.
        if (error.value.isNotBlank()) {
          Spacer(modifier = Modifier.height(10.dp))
          Text(error.value, color = Yc.danger, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp))
        }
        preview.value?.let { card ->
          Spacer(modifier = Modifier.height(14.dp))
          Text("预览", color = Yc.primary, style = MaterialTheme.typography.labelSmall)
          Spacer(modifier = Modifier.height(6.dp))
          Text("名字：${card.name}", color = Yc.text, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp))
          // take(160) keeps at most the first 160 characters, so a 500-character self text shows
          // only its first 160, while a 40-character one shows in full.
          Text("自述：${card.self.take(160)}", color = Yc.textDim, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp))
          Text("性格：${card.personality.take(160)}", color = Yc.textDim, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp))
          Text("开场白：${card.greeting.take(160)}", color = Yc.textDim, style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp))
          Spacer(modifier = Modifier.height(14.dp))
          // Keying on card builds a new action for each parsed result, so confirming imports the
          // card currently shown, not an earlier one.
          PersonaPrimaryButton("确认导入", onClick = remember(onImported, card) { ImportConfirmAction(onImported, card, preview, raw) })
        }
      }
    }
  }
}
