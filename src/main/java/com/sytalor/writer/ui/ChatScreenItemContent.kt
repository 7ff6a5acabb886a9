/*
 * Renders one chat-list row: the message at index i goes to MessageItem with per-row flags,
 * followed by an 18dp spacer. Only the message whose id equals lastAssistantId gets the regenerate
 * callback and the stop flags.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Price
import com.sytalor.writer.core.StreamState
import kotlinx.coroutines.CoroutineScope

// 消息列表单项：渲染单条消息 + 底部 18dp 间距。
internal class ChatScreenItemContent(
    private val items: List<Msg>,
    private val pricing: Map<String, Price>,
    private val translations: Map<String, String>,
    private val onTranslate: (Msg) -> Unit,
    private val lastAssistantId: String,
    private val onRegenerate: () -> Unit,
    private val stopPendingHere: Boolean,
    private val showStoppedCard: Boolean,
    private val stream: StreamState,
    private val scope: CoroutineScope,
    private val viewingBackup: MutableState<Pair<Msg, String>?>,
    private val recallBackupIds: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this access throws.
        val m = items[i]
        // Example: for the last assistant message, with stopPendingHere and showStoppedCard true
        // and stream.text blank, the two stop flags are false and true. Within invoke, scope names
        // the LazyItemScope parameter, so this.scope selects the CoroutineScope field.
        MessageItem(
            m,
            pricing,
            translations[m.id],
            onTranslate,
            if (m.id == lastAssistantId) onRegenerate else null,
            // 最后一条助手消息
            m.id == lastAssistantId,
            // 停止后：已生成部分非空时在该消息下方显示打断标记
            stopPendingHere && m.id == lastAssistantId && showStoppedCard && stream.text.isNotBlank(),
            stopPendingHere && m.id == lastAssistantId && showStoppedCard,
            // 撤回该消息（保留备份）
            ChatScreenRecallAction,
            // 撤回消息的「查看备份」
            ChatScreenViewBackup(this.scope, viewingBackup),
            m.id in recallBackupIds.value,
        )
        Spacer(Modifier.height(18.dp))
    }
}
