/*
 * Wraps a message's rendered content in a long-press target that shows a dropdown anchored at its
 * top-left. The caller supplies both permission flags and both callbacks, and the open state lives
 * only inside this composable.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sytalor.writer.core.Msg

// Long-pressing the message opens a menu with the recall and backup actions that apply to it.
@OptIn(ExperimentalFoundationApi::class)
@Composable internal fun MessageWithRecallMenu(msg: Msg, canRecall: Boolean, onRecall: () -> Unit, onViewBackup: () -> Unit, canViewBackup: Boolean, content: @Composable () -> Unit) {
    // Keyed on msg.id, so the open state resets to closed when this call is given a message with a
    // different id.
    var menuExpanded by remember(msg.id) { mutableStateOf(false) }
    // The empty onClick leaves ordinary taps with no action. With both flags false, a long press
    // keeps the menu closed, so an empty menu never appears.
    Box(modifier = Modifier.combinedClickable(onClick = {}, onLongClick = { if (canRecall || canViewBackup) menuExpanded = true }), contentAlignment = Alignment.TopStart) {
        content()
        DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
            // Each item closes the menu before invoking its callback, so the menu is already
            // dismissed whatever the callback then does.
            if (canRecall) DropdownMenuItem(text = { Text("撤回") }, onClick = { menuExpanded = false; onRecall() })
            if (canViewBackup) DropdownMenuItem(text = { Text("原文") }, onClick = { menuExpanded = false; onViewBackup() })
        }
    }
}
