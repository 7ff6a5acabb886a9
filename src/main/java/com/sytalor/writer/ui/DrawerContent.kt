package com.sytalor.writer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Session

/** 侧边栏：新对话、会话列表（按 Store 给的顺序）、底部入口。 */
@Composable
fun DrawerContent(
    sessions: List<Session>,
    onOpenSession: (String) -> Unit,
    onNewChat: () -> Unit,
    onSettings: () -> Unit,
    onMemory: () -> Unit,
    onImport: () -> Unit,
    onTavern: () -> Unit,
    onRename: (Session) -> Unit,
    onDelete: (Session) -> Unit,
    onPin: (Session, Boolean) -> Unit,
) {
    Column(Modifier.fillMaxHeight()) {
        DrawerEntry("＋ 新对话", onNewChat)
        DividerLine()
        LazyColumn(Modifier.weight(1f)) {
            items(sessions, key = { it.id }) { s ->
                var menu by remember { mutableStateOf(false) }
                Row(
                    Modifier.fillMaxWidth().clickable { onOpenSession(s.id) }.padding(start = 18.dp, top = 12.dp, bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        (if (s.pinned) "📌 " else "") + s.title,
                        Modifier.weight(1f), color = Yc.text, style = MaterialTheme.typography.bodyMedium, maxLines = 1,
                    )
                    // 每行的操作菜单：置顶 / 重命名 / 删除
                    Box {
                        Text("⋯", Modifier.clickable { menu = true }.padding(horizontal = 16.dp), color = Yc.textDim)
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            DropdownMenuItem(text = { Text(if (s.pinned) "取消置顶" else "置顶") }, onClick = { menu = false; onPin(s, !s.pinned) })
                            DropdownMenuItem(text = { Text("重命名") }, onClick = { menu = false; onRename(s) })
                            DropdownMenuItem(text = { Text("删除", color = Yc.danger) }, onClick = { menu = false; onDelete(s) })
                        }
                    }
                }
            }
        }
        DividerLine()
        DrawerEntry("酒馆", onTavern)
        DrawerEntry("记忆库", onMemory)
        DrawerEntry("导入数据", onImport)
        DrawerEntry("设置", onSettings)
    }
}

@Composable
private fun DrawerEntry(title: String, onClick: () -> Unit) {
    Text(
        title,
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 14.dp),
        color = Yc.text, style = MaterialTheme.typography.bodyMedium,
    )
}
