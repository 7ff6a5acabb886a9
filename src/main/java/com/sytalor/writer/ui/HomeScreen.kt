package com.sytalor.writer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Settings
import kotlinx.coroutines.launch

/** 主页：侧边栏（会话列表）、顶栏模式切换、朗读提示、首句输入框。 */
@Composable
fun HomeScreen(
    sessions: List<Session>,
    mode: String,
    onModeChange: (String) -> Unit,
    settings: Settings,
    onOpen: (String) -> Unit,
    onNewChat: (String, String) -> Unit,
    onSettings: () -> Unit,
    onMemory: () -> Unit,
    onImport: () -> Unit,
    onTavern: () -> Unit,
    onPersona: () -> Unit,
    onRename: (Session) -> Unit,
    onDelete: (Session) -> Unit,
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val input = remember { mutableStateOf("") }
    val attachOpen = remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    var ttsGuideHidden by remember { mutableStateOf(false) }

    // 返回键先收起侧边栏 / 附件面板
    BackHandler(enabled = drawerState.isOpen || attachOpen.value, onBack = HomeScreenCloseDrawer(scope, attachOpen, drawerState))

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = Yc.bgElevated) {
                DrawerSheetContent(
                    sessions = sessions, onRename = onRename, onDelete = onDelete, onPin = PinSessionToggle,
                    coroutineScope = scope, onOpen = onOpen, drawerState = drawerState,
                    onNewChat = onNewChat, mode = mode,
                    onSettings = onSettings, onMemory = onMemory, onImport = onImport, onTavern = onTavern,
                )
            }
        },
    ) {
        Column(Modifier.fillMaxSize().background(Yc.bg)) {
            Row(Modifier.fillMaxWidth().height(52.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { scope.launch(block = OpenDrawerBlock(drawerState)) }) {
                    Icon(Icons.Default.Menu, "侧边栏", tint = Yc.text)
                }
                // 模式切换：普通 = novel，专家 = tavern
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center) {
                    ModeSegmentKind.entries.forEach { k ->
                        val m = if (k == ModeSegmentKind.FLASH) "novel" else "tavern"
                        Text(
                            if (k == ModeSegmentKind.FLASH) "普通" else "专家",
                            Modifier.background(if (mode == m) Yc.primarySoft else Color.Transparent, RoundedCornerShape(14.dp))
                                .clickable { if (mode != m) ModeChangeHandler(onModeChange)(m) }
                                .padding(horizontal = 14.dp, vertical = 6.dp),
                            color = if (mode == m) Yc.primary else Yc.textDim,
                        )
                    }
                }
                TopBarSoundButton(configured = settings.ttsApiKey.isNotBlank(), onClick = onSettings)
                Box {
                    IconButton(onClick = { menu = true }) { Icon(Icons.Default.MoreVert, "更多", tint = Yc.text) }
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        listOf("记忆库" to onMemory, "酒馆" to onTavern, "人设" to onPersona, "导入数据" to onImport, "设置" to onSettings)
                            .forEach { (t, go) -> DropdownMenuItem(text = { Text(t) }, onClick = { menu = false; go() }) }
                    }
                }
            }
            // 朗读提示：点按去设置，可关闭
            Box(Modifier.clickable(onClick = onSettings)) {
                TtsGuideBanner(visible = settings.ttsApiKey.isBlank() && !ttsGuideHidden, onDismiss = { ttsGuideHidden = true })
            }
            Spacer(Modifier.weight(1f))
            Text(
                "今天想写点什么？",
                Modifier.fillMaxWidth().padding(bottom = DesignTokens.GreetingGap),
                color = Yc.text, fontSize = DesignTokens.GreetingTextSize, lineHeight = DesignTokens.GreetingLineHeight,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.weight(1f))
            Box(Modifier.padding(12.dp)) {
                ChatInputCard(
                    value = input.value, onValueChange = { input.value = it },
                    onSend = SendNewChat(onNewChat, mode, input), onStop = {}, streaming = false,
                    mode = mode, onModeChange = IgnoreModeChange,
                    attachOpen = attachOpen.value, onAttachToggle = { attachOpen.value = !attachOpen.value },
                )
            }
        }
    }
}
