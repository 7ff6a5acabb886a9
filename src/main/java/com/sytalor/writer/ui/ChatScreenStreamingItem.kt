/*
 * Lets the current stream state be shown as a lazy list item by delegating to StreamingItem.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sytalor.writer.core.StreamState

@Composable
internal fun LazyItemScope.ChatScreenStreamingItem(stream: StreamState) {
    StreamingItem(stream)
}
