/*
 * Renders one row of a lazy character list: the card's emoji and name, an optional description,
 * and two text links, followed by a divider. The card is read by index from the list given at
 * construction, so the index must lie within that list. Tapping the whole column or the edit link
 * passes the card and the shared edit state to action objects. The start-chat link passes the card
 * and the start callback to another action. Each action is remembered by key, so recomposition
 * reuses it until those keys change.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sytalor.writer.core.CharacterCard

internal class TavernItemContent(
    private val items: List<CharacterCard>,
    private val editChar: MutableState<CharacterCard?>,
    private val onStartChat: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val card = items[index]
        with(scope) {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clickable(onClick = remember(card) { TavernEditCharacterAction(card, editChar) })
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = card.emoji.ifBlank { "·" },
                        style = MaterialTheme.typography.titleMedium,
                        color = Yc.text,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(card.name, style = MaterialTheme.typography.bodyMedium, color = Yc.text)
                }
                // The description and its 4dp gap appear only for non-blank text, which is cut to
                // three lines.
                if (card.description.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        card.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = Yc.textDim,
                        maxLines = 3,
                    )
                }
                Spacer(Modifier.height(8.dp))
                Row {
                    Text(
                        "开始对话",
                        style = MaterialTheme.typography.labelSmall,
                        color = Yc.primary,
                        modifier = Modifier
                            .clickable(onClick = remember(card, onStartChat) { TavernStartChatAction(card, onStartChat) })
                            .padding(vertical = 4.dp),
                    )
                    Spacer(Modifier.width(16.dp))
                    Text(
                        "编辑",
                        style = MaterialTheme.typography.labelSmall,
                        color = Yc.textDim,
                        modifier = Modifier
                            .clickable(onClick = remember(card) { TavernEditCharacterLinkAction(card, editChar) })
                            .padding(vertical = 4.dp),
                    )
                }
            }
            // Drawn after the column inside the item scope, so it separates this item from the
            // next.
            DividerLine()
        }
    }
}
