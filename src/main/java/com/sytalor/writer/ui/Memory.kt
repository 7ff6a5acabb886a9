/*
 * Shows the user's stored memories in two tabs, one for memories kept across sessions and one for
 * the current conversation, and lets the user edit, delete, add or move them. MemoryScreen does
 * not own the data: it picks one of the two lists it is given, based on local tab state. A row
 * click puts that memory into editing, which opens an edit dialog that calls AppState to save,
 * move or delete it. The top-bar action sets the adding flag, which opens an add dialog built from
 * helper action objects that all share that flag's state.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Session

// ----------------------------------------------------------------------------
// 记忆管理屏：跨会话 / 本次对话两个 tab，点进去可改、可删、
// 可手动加，也可以在两个 tab 之间迁移。
// ----------------------------------------------------------------------------
@Composable
fun MemoryScreen(
    global: List<Memory>,
    sessionMem: List<Memory>,
    current: Session?,
    onBack: () -> Unit,
) {
    // Tab value is compared as a plain string, so any value other than "global" shows sessionMem.
    var tab by remember { mutableStateOf("global") }   // "global" | "session"
    var editing by remember { mutableStateOf<Memory?>(null) }
    // The MutableState object is kept as well as the delegate, because ClosePanelAction and
    // SaveMemoryAction receive the state itself. The top-bar click and those actions therefore
    // flip one shared flag.
    val addingState = remember { mutableStateOf(false) }
    var adding by addingState

    // Recomputed on every recomposition from the parameters, so the shown list follows the
    // caller's lists without being copied here.
    val list = if (tab == "global") global else sessionMem

    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar(
            title = "记忆库",
            onBack = onBack,
            actions = {
                Text(
                    "添加",
                    modifier = Modifier.clickable { adding = true }.padding(horizontal = 14.dp),
                    color = Yc.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )

        // tab：跨会话 / 本次对话
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            TabText("跨会话", selected = tab == "global") { tab = "global" }
            Spacer(Modifier.width(18.dp))
            TabText("本次对话", selected = tab == "session") { tab = "session" }
            Spacer(Modifier.weight(1f))
            // The count belongs to whichever list the selected tab picked.
            Text("${list.size} 条", color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
        }
        DividerLine()

        // The empty-state text depends on the tab, so an empty session list and an empty global
        // list get different messages.
        if (list.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.TopStart) {
                Text(
                    if (tab == "global")
                        "还没有跨会话设定。聊几轮之后，模型会自动把人物、世界观、文风偏好存进来。"
                    else "当前对话还没有记忆。",
                    color = Yc.textFaint, style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Clicking a row stores that Memory object in editing, which opens the edit dialog
                // below.
                items(list) { m ->
                    Column(
                        Modifier.fillMaxWidth().clickable { editing = m }
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        // The kind goes through kindLabel, so unknown kinds still get a generic
                        // label.
                        Text(
                            "${kindLabel(m.kind)} · ${m.title}",
                            color = Yc.text, style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(4.dp))
                        // The preview is cut to three lines; the edit dialog shows the full
                        // content.
                        Text(
                            m.content,
                            color = Yc.textFaint, style = MaterialTheme.typography.bodySmall, maxLines = 3
                        )
                    }
                    DividerLine()
                }
                // Trailing blank space after the last row.
                item { Spacer(Modifier.height(40.dp)) }
            }
        }
    }

    // 编辑弹窗：改标题、改内容、删除、迁移 scope
    val target = editing
    // Copying editing into a local val lets the null check smart-cast target, which the delegated
    // var does not allow.
    if (target != null) {
        // The drafts are keyed by target.id. If editing switches to another memory while the
        // dialog stays open, the fields reload from that memory instead of keeping the old text.
        var title by remember(target.id) { mutableStateOf(target.title) }
        var content by remember(target.id) { mutableStateOf(target.content) }
        // Save copies the opened memory, keeping its id and other fields. It trims the drafts and
        // stamps updatedAt with Ids.now() before closing. Dismiss and cancel just close and drop
        // the drafts.
        AlertDialog(
            onDismissRequest = { editing = null },
            confirmButton = {
                TextButton(onClick = {
                    AppState.saveMemory(target.copy(title = title.trim(), content = content.trim(), updatedAt = Ids.now()))
                    editing = null
                }) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = { editing = null }) { Text("取消") }
            },
            title = { Text("编辑记忆") },
            text = {
                Column {
                    YcField(title, { title = it }, placeholder = "标题")
                    Spacer(Modifier.height(10.dp))
                    YcField(content, { content = it }, placeholder = "内容", singleLine = false, minHeight = 120)
                    Spacer(Modifier.height(10.dp))
                    Row {
                        Text(
                            if (target.scope == "global") "改为仅本次对话" else "改为跨会话",
                            color = Yc.primary, style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.clickable {
                                // The flag is true when the memory is not global. For example,
                                // scope "session" gives true, matching the label "改为跨会话". The call
                                // receives target as opened, not the edited text in the fields.
                                AppState.moveMemory(target, target.scope != "global")
                                editing = null
                            }
                        )
                        Spacer(Modifier.weight(1f))
                        Text(
                            "删除", color = Yc.danger, style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.clickable {
                                // Deletes by id at once, with no confirmation, then closes the
                                // dialog.
                                AppState.deleteMemory(target.id)
                                editing = null
                            }
                        )
                    }
                }
            }
        )
    }

    // The remembered title, content and scope below live only while this block is composed, so
    // every new add starts with empty fields.
    if (adding) {
        // 手动添加
        val title = remember { mutableStateOf("") }
        val content = remember { mutableStateOf("") }
        // The default scope is taken from the tab at the moment the dialog opens. This remember
        // has no key, so switching tabs later does not change it.
        val toGlobal = remember { mutableStateOf(tab == "global") }
        AlertDialog(
            onDismissRequest = ClosePanelAction(addingState),
            confirmButton = { TextButton(onClick = SaveMemoryAction(current, title, content, toGlobal, addingState)) { Text("添加") } },
            dismissButton = { TextButton(onClick = ClosePanelAction(addingState)) { Text("取消") } },
            title = { Text("添加记忆") },
            text = {
                Column {
                    // Each field gets a handler object that wraps its MutableState, rather than an
                    // inline lambda.
                    YcField(title.value, TitleChangeHandler(title), placeholder = "标题，例如 主角性格")
                    Spacer(Modifier.height(10.dp))
                    YcField(content.value, ContentChangeHandler(content), placeholder = "内容", singleLine = false, minHeight = 120)
                    Spacer(Modifier.height(10.dp))
                    // The label shows the scope currently held in toGlobal. Tapping it runs
                    // ToggleScopeAction on that same state.
                    Text(
                        if (toGlobal.value) "存为跨会话" else "存为本次对话",
                        color = Yc.primary, style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.clickable(onClick = ToggleScopeAction(toGlobal))
                    )
                }
            }
        )
    }
}

@Composable
private fun TabText(text: String, selected: Boolean, onClick: () -> Unit) {
    // The selected tab is drawn in the normal text color and the other tab in the faint color. The
    // caller decides what a tap does.
    Text(
        text,
        color = if (selected) Yc.text else Yc.textFaint,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.clickable { onClick() }.padding(vertical = 4.dp)
    )
}

/**
 * Five known kind strings get their own labels. Any other string falls back to "设定".
 */
private fun kindLabel(kind: String) = when (kind) {
    "character"  -> "人物"
    "world"      -> "世界观"
    "style"      -> "文风"
    "plot"       -> "剧情"
    "preference" -> "偏好"
    else         -> "设定"
}
