/*
 * Shows one more page of earlier messages, raising the shared visible count and flagging the list
 * so that its next automatic scroll to the bottom is skipped.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Msg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 「显示更早的消息」：多显示一页，并把原顶部那条留在顶部。
internal class ShowEarlierClick(
    private val listState: LazyListState,
    private val messages: List<Msg>,
    private val scope: CoroutineScope,
    private val visibleCount: MutableIntState,
    private val preserveScroll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val beforeCount = messages.takeLast(visibleCount.intValue).size
        preserveScroll.value = true // 跳过由此引起的那次自动滚底
        visibleCount.intValue += INITIAL_VISIBLE
        // 加载更早后把原顶部那条滚回顶部
        scope.launch {
            // takeLast caps at the list size, so with 30 messages and 20 shown, a count raised
            // past 30 gives added 10 and a scroll to index 9; if nothing is added, the index is 0.
            val added = messages.takeLast(visibleCount.intValue).size - beforeCount
            runCatching { listState.scrollToItem((added - 1).coerceAtLeast(0), 0) }
        }
    }
}
