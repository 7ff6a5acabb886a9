/*
 * Renders one chat session as a column: a header with a model picker and an overflow menu, a lazy
 * message list, an error banner and an input card with attachments, thinking-effort and web-search
 * controls. State that must reset when the session changes is keyed by session.id: the draft, the
 * visible count, the scroll-preserve flag, the stop flag and the attachments. Menu flags, the
 * backup being viewed and the kv-backed toggles are not keyed, so they survive a session switch.
 * Stream output is drawn only when stream.sessionId equals this session's id, and every user
 * action leaves through the callback parameters.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Price
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.StreamState

import kotlinx.coroutines.launch

/** 聊天界面：顶栏、消息列表与输入区。 */

@Composable
fun ChatScreen(
    session: Session,
    messages: List<Msg>,
    stream: StreamState,
    settings: Settings,
    pricing: Map<String, Price>,
    onBack: () -> Unit,
    onSend: (String, String) -> Unit,
    onStop: () -> Unit,
    onRegenerate: () -> Unit,
    onMode: (String) -> Unit,
    onModel: (String) -> Unit,
    onRename: () -> Unit,
    onMemory: () -> Unit,
    onDelete: () -> Unit,
    translations: Map<String, String>,
    onTranslate: (Msg) -> Unit,
) {
    // Keyed by session.id, so switching sessions starts with an empty draft. The State object is
    // kept as well as the delegate so helpers such as UpdateInput and ClearInputAndAttachments can
    // write to it directly.
    val inputState = remember(session.id) { mutableStateOf("") }
    var input by inputState
    val scope = rememberCoroutineScope()
    // Starts at INITIAL_VISIBLE for each session. The State object is handed to
    // ChatScreenEarlierItem together with preserveScrollState, which lets that item change both
    // values.
    val visibleCountState = remember(session.id) { mutableIntStateOf(INITIAL_VISIBLE) }
    val visibleCount by visibleCountState
    // Not keyed by session, so an open menu stays open if the session changes underneath it.
    var menuOpen by remember { mutableStateOf(false) }
    var modelMenuOpen by remember { mutableStateOf(false) }
    // 正在查看的消息及其插回前原文
    val viewingBackupState = remember { mutableStateOf<Pair<Msg, String>?>(null) }
    // Written through viewingBackupState by the list items and cleared when RecallDialogs is
    // dismissed. While it is null, no backup is being viewed.
    var viewingBackup by viewingBackupState
    // 本会话中已被插回的消息 id
    val recallBackupIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Overwritten by the effect below each time the session id or the messages list changes, so
    // local edits to this set do not persist.
    var recallBackupIds by recallBackupIdsState
    // 为 true 时跳过下一次自动滚底（加载更早消息时保持位置）
    val preserveScrollState = remember(session.id) { mutableStateOf(false) }
    var preserveScroll by preserveScrollState
    // 本会话里点过停止、新一轮输出尚未开始
    var stopPending by remember(session.id) { mutableStateOf(false) }
    // 附件面板与已选附件
    val attachOpen = remember(session.id) { mutableStateOf(false) }
    // Holds the selected attachments. The same State object feeds the chips, the attach panel
    // actions and the clear-on-send step.
    val attachments = remember(session.id) { mutableStateOf<List<AttachmentItem>>(emptyList()) }
    val attachmentActions = rememberAttachmentActions(attachments)
    // 深度思考强度与智能搜索，存于 kv（thinking_effort / web_search），起流时读取
    val thinkingEffort = remember { mutableStateOf("off") }
    val webSearch = remember { mutableStateOf(false) }
    // Keyed on Unit, so the stored values are read only once per composition and are not re-read
    // on a session switch.
    LaunchedEffect(Unit) {
        thinkingEffort.value = Store.kvGet("thinking_effort") ?: "off"
        // Only the exact stored value "1" enables search; a missing key or any other value gives
        // false.
        webSearch.value = Store.kvGet("web_search") == "1"
    }
    val listState = rememberLazyListState()

    // A stream that is running for a different session leaves streaming false here, so its bubble
    // and stop state never appear in this screen.
    val streaming = stream.running && stream.sessionId == session.id
    // 本会话已结束且未出错、有内容的输出
    val trailing = stream.sessionId == session.id && !stream.running && stream.error == null &&
        (stream.reasoning.isNotBlank() || stream.text.isNotBlank())
    // 最后一条已是 assistant 消息：输出已落库，不再单独渲染
    val trailingIsDraft = trailing && messages.lastOrNull()?.role == "assistant"
    // A finished stream that produced only reasoning is trailing but not aborted.
    val aborted = trailing && stream.text.isNotBlank()

    // 只显示最近 visibleCount 条
    val visible = messages.takeLast(visibleCount)
    // With 30 messages and visibleCount 12, visible holds the last 12 and hasEarlier is true. With
    // 5 messages, visible holds all 5 and hasEarlier is false.
    val hasEarlier = messages.size > visible.size

    // 从 AppState 重新读取本会话已插回的消息
    LaunchedEffect(session.id, messages) { recallBackupIds = AppState.recallBackupIds(session.id) }
    // Clears the stop flag once a new stream starts, so the flag only covers the gap between
    // pressing stop and the next output.
    LaunchedEffect(streaming) { if (streaming) stopPending = false }

    // 新消息、流式输出或开始流式时自动滚到底
    LaunchedEffect(messages.size, stream.text.length, streaming) {
        // 加载更早消息引起的这次变化不滚动
        if (preserveScroll) { preserveScroll = false; return@LaunchedEffect }
        // One extra item is counted when the streaming bubble or the trailing output is rendered
        // after the messages, and one for the earlier-messages button above them. With 12 visible
        // messages while streaming, count is 13 and the target index is 12.
        val count = visible.size + (if (streaming || trailing) 1 else 0) + (if (hasEarlier) 1 else 0)
        // An empty list gives count 0, and scrolling to index -1 is skipped.
        if (count > 0) {
            // Any exception from the animated scroll is ignored, including cancellation when the
            // effect restarts mid-animation on a new key value.
            try {
                listState.animateScrollToItem(count - 1)
            } catch (e: Exception) {
            }
        }
    }

    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        // 顶栏
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(44.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
            }
            Box(Modifier.weight(1f)) {
                Row(
                    Modifier.clickable { modelMenuOpen = true },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A blank title falls back to a placeholder label.
                    Text(session.title.ifBlank { "新对话" }, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium.copy(fontSize = 16.sp), color = Yc.text,
                        modifier = Modifier.widthIn(max = 220.dp))
                    Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.size(18.dp), tint = Yc.textFaint)
                }
                DropdownMenu(expanded = modelMenuOpen, onDismissRequest = { modelMenuOpen = false }) {
                    Text("模型", modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                        style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                    // The menu offers the priced models plus the session's own model when it is
                    // not blank, with duplicates removed. With pricing keys a and b, model c gives
                    // [a, b, c], while model a gives [a, b]. A model missing from pricing can
                    // therefore still be shown and checked.
                    val list = (pricing.keys + listOfNotNull(session.model.takeIf { it.isNotBlank() })).distinct()
                    list.forEach { m ->
                        DropdownMenuItem(
                            text = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(m, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    // The check mark goes only on the entry equal to the session's
                                    // current model.
                                    if (m == session.model) Icon(Icons.Filled.Check, null, Modifier.size(16.dp))
                                }
                            },
                            onClick = { onModel(m); modelMenuOpen = false },
                        )
                    }
                }
            }
            IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(40.dp)) {
                Icon(Icons.Filled.MoreHoriz, null)
            }
            IconButton(onClick = { onSend("", "") }, modifier = Modifier.size(44.dp)) {
                Icon(Icons.Filled.MoreHoriz, null, tint = Color.Transparent)
            }
            // Each overflow entry runs its callback first and then closes the menu.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(text = { Text("改名") }, onClick = { onRename(); menuOpen = false })
                DropdownMenuItem(text = { Text("记忆卡") }, onClick = { onMemory(); menuOpen = false })
                DropdownMenuItem(text = { Text("删除记录") }, onClick = { onDelete(); menuOpen = false })
            }
        }

        // 消息列表
        LazyColumn(
            state = listState, modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
        ) {
            // The placeholder appears only when there are no messages and this session has neither
            // live nor trailing stream output. Its hint text changes when the session mode is
            // "agent".
            if (messages.isEmpty() && !streaming && !trailing) item {
                Column(
                    Modifier.fillMaxWidth().padding(top = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(session.title.ifBlank { "新的灵感" }, style = MaterialTheme.typography.titleLarge,
                        color = Yc.text, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        if (session.mode == "agent") "把你的稿子交给我改写 → 给出新稿 + 理由"
                        else "写下一段、聊一聊灵感，沿着思路往下走",
                        color = Yc.textFaint, fontSize = 12.sp, textAlign = TextAlign.Center,
                    )
                }
            }
            // 前面还有更早的消息：展开按钮
            if (hasEarlier) {
                // This button is the first item in the list, which is why the scroll effect adds
                // one to its count when hasEarlier is true.
                item { ChatScreenEarlierItem(listState, messages, scope, visibleCountState, preserveScrollState) }
            }
            // 最后一条 assistant 消息的 id
            val lastAssistantId = messages.lastOrNull { it.role == "assistant" }?.id
            val itemContent = ChatScreenItemContent(
                visible, pricing, translations, onTranslate, lastAssistantId ?: "", onRegenerate,
                stopPending, trailingIsDraft, stream, scope, viewingBackupState, recallBackupIdsState,
            )
            // Items are keyed by message id, so existing rows keep their identity when loading
            // earlier messages prepends items above them.
            items(visible.size, key = ChatScreenItemKey({ (it as Msg).id }, visible),
                contentType = ChatScreenItemContentType(ChatScreenDefaultContentType, visible)) { i -> itemContent(this, i) }
            // The live bubble comes after the messages, matching the extra item counted by the
            // scroll effect.
            if (streaming) item { ChatScreenStreamingItem(stream) }
            // Finished output is drawn separately only while it is not yet the last stored
            // assistant message. This avoids showing the same reply twice once it has been saved.
            if (trailing && !trailingIsDraft) item {
                // 中止：仅呈现本会话已收到的部分
                ChatScreenMessageContent(true, stream, aborted, onRegenerate, pricing)
            }
        }

        // 全局错误
        if (stream.error != null && !stream.running) {
            // The banner appears whenever the stream has stopped with an error set.
            Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                .background(Yc.danger.copy(alpha = 0.12f), RoundedCornerShape(10.dp)).padding(10.dp)) {
                Text(stream.error ?: "", color = Yc.danger, style = MaterialTheme.typography.bodySmall)
            }
        }

        // 回溯：查看插回前原文
        RecallDialogs(viewingBackup, { viewingBackup = null }, ChatScreenRestoreAction())

        // 输入卡
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The chips row is composed only while at least one attachment is selected.
            if (attachments.value.isNotEmpty()) AttachmentChips(attachments)
            // Sending trims the draft and does nothing when the result is empty. Otherwise it
            // clears the draft, closes the attach panel and empties the attachments, then calls
            // onSend with the trimmed text and an empty second argument.
            ChatInputCard(
                value = input, onValueChange = UpdateInput(inputState, attachOpen),
                onSend = { val t = input.trim(); if (t.isNotEmpty()) { ClearInputAndAttachments(inputState, attachOpen, attachments)(); onSend(t, "") } },
                onStop = { stopPending = true; onStop() }, streaming = streaming,
                mode = session.mode, onModeChange = ModelPicker(onMode),
                attachOpen = attachOpen.value, onAttachToggle = ToggleAttach(attachOpen),
                thinkingEffort = thinkingEffort.value, onThinkingEffort = ThinkingEffortSetter(thinkingEffort),
                webSearch = webSearch.value, onWebSearchChange = WebSearchSetter(webSearch),
            )
            // The attach panel is drawn below the input card only while attachOpen is true.
            if (attachOpen.value) AttachPanel(attachmentActions)
            Spacer(Modifier.height(6.dp))
            Text(
                "内容由 AI 生成，请仔细甄别",
                modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall, color = Yc.textFaint,
            )
        }
    }
}

/**
 * Sets how many of the latest messages each session shows at first. With exactly 12 messages there
 * is no earlier-messages button.
 */
internal const val INITIAL_VISIBLE = 12
