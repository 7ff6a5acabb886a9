/*
 * Draws a full-width, rounded, clickable bar with a centered label, followed by a 12 dp gap, as
 * one lazy list item. The click handler is a ShowEarlierClick built anew on each composition from
 * the list state, the messages, the scope and the two mutable states. The caller owns those states
 * and shares them with that handler.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Msg
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ChatScreenEarlierItem(
    listState: LazyListState,
    messages: List<Msg>,
    scope: CoroutineScope,
    visibleCount: MutableIntState,
    preserveScroll: MutableState<Boolean>
) = Box(
    modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = ShowEarlierClick(listState, messages, scope, visibleCount, preserveScroll))
        .background(Yc.surface2, RoundedCornerShape(12.dp))
        .padding(vertical = 10.dp),
    contentAlignment = Alignment.Center
) { Text("显示更早的消息", color = Yc.primary, style = MaterialTheme.typography.bodySmall) }.also {
    // Emitted through also after the Box, so the gap is a separate sibling outside the clickable,
    // padded area.
    Spacer(
        Modifier.height(
            12.dp
        )
    )
}
