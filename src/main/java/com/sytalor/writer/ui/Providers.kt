/*
 * Renders a settings screen for the account, the usage, memory and character pages, and a list of
 * model providers that each have a base URL, API keys, a model fetch and a connection test.
 * Provider changes go straight to AppState, and the `providers`, `settings` and `account`
 * parameters redraw the screen with the new values. Local remembered state only controls which
 * dialog is open (keyTarget, baseTarget, addProvider) and the latest test message. The dialogs are
 * drawn after the main Column, so they are composed over it whenever their state is set.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AccountState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.Vault
import kotlinx.coroutines.launch

@Composable
fun ProvidersScreen(
    providers: List<Provider>,
    settings: Settings,
    account: AccountState,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onOpenSettings: () -> Unit,
    onUsage: () -> Unit,
    onMemory: () -> Unit,
    onTavern: () -> Unit,
) {
    // A non-null provider opens the add-key dialog for that provider, and setting it back to null
    // closes the dialog.
    var keyTarget by remember { mutableStateOf<Provider?>(null) }
    var baseTarget by remember { mutableStateOf<Provider?>(null) }
    // The MutableState holder itself is kept, not only its delegated value, so it can be passed to
    // the action objects that open, close and save the new-provider dialog.
    val addProviderState = remember { mutableStateOf(false) }
    val addProvider by addProviderState
    // This is one message shared by every provider row, so after a test the same text appears
    // under each provider's test row.
    val testMsgState = remember { mutableStateOf<String?>(null) }
    var testMsg by testMsgState
    // A map from provider id to its fetched model list, collected from AppState so that a fetch
    // redraws the counts and previews.
    val remoteModels by AppState.remoteModels.collectAsState()
    val scope = rememberCoroutineScope()

    // A blank tokenMasked is how the screen decides the user is logged out, and it picks both the
    // row text and whether the click logs in or clears the token.
    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar("通道管理", onBack) {
            Text("新建通道", Modifier.clickable(onClick = OpenAddProviderAction(addProviderState)).padding(horizontal = 14.dp),
                color = Yc.primary, style = MaterialTheme.typography.bodySmall)
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // 账号
            SettingRow(
                Icons.Filled.Person, "账号",
                value = if (account.tokenMasked.isBlank()) "未登录，余额查不到" else account.tokenMasked,
                action = if (account.tokenMasked.isBlank()) "登录" else "退出",
                onClick = { if (account.tokenMasked.isBlank()) onLogin() else AppState.clearAccountToken() },
            )
            DividerLine()
            // The balance row is shown only when logged in; a null balance shows a prompt to tap
            // and query it.
            if (account.tokenMasked.isNotBlank()) {
                SettingRow(
                    Icons.Filled.Refresh, "账号余额",
                    value = account.balance ?: "点一下查询",
                    onClick = RefreshBalanceAction,
                )
                DividerLine()
            }

            SettingRow(Icons.Filled.Refresh, "用量与费用", "本次 / 今日 / 本月，按模型拆分",
                onClick = onUsage)
            DividerLine()
            SettingRow(Icons.Filled.Person, "记忆库", "已记住的设定",
                onClick = onMemory)
            DividerLine()
            SettingRow(Icons.Filled.Settings, "角色与设定", "角色卡、世界书",
                onClick = onTavern)
            DividerLine()

            // 通道列表
            providers.forEach { p ->
                Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(p.name, color = Yc.text, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.width(8.dp))
                        // The current provider is matched by id against settings; every other
                        // provider gets a tap target that updates settings to select it.
                        if (p.id == settings.providerId) {
                            Text("当前", color = Yc.primary, style = MaterialTheme.typography.labelSmall)
                        } else {
                            Text("设为当前", Modifier.clickable { AppState.updateSettings(SelectProviderSettings(p)) },
                                color = Yc.textDim, style = MaterialTheme.typography.labelSmall)
                        }
                        Spacer(Modifier.weight(1f))
                        // A provider with no entry in remoteModels shows 0, so a list that was
                        // never fetched looks the same as an empty one.
                        Text("${remoteModels[p.id]?.size ?: 0} 个模型", color = Yc.textFaint,
                            style = MaterialTheme.typography.labelSmall)
                    }
                    // The trailing lambda opens the base URL dialog for this provider.
                    SettingRow(Icons.Filled.Settings, "Base URL", p.baseUrl, "改") { baseTarget = p }
                    DividerLine()
                    // The summary joins every masked key with two spaces, and each key is also
                    // listed on its own row below with a remove action.
                    SettingRow(
                        Icons.Filled.Lock, "API Key",
                        value = if (p.keys.isEmpty()) "未配置" else p.keys.joinToString("  ", transform = MaskKeyTransform),
                        action = "添加", onClick = { keyTarget = p },
                    )
                    if (p.keys.isNotEmpty()) {
                        p.keys.forEach { k ->
                            Row(Modifier.fillMaxWidth().padding(horizontal = 50.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Text(Vault.mask(k), color = Yc.textFaint,
                                    style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.weight(1f))
                                Text("移除", Modifier.clickable {
                                    // Removal filters by value, so if the same key was added
                                    // twice, both copies are removed together.
                                    AppState.saveProvider(p.copy(keys = p.keys.filter { it != k }))
                                }, color = Yc.danger, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                    DividerLine()
                    // The preview shows at most the first four model names, and until a list
                    // exists it asks the user to tap to fetch.
                    SettingRow(Icons.Filled.Refresh, "获取可用模型",
                        remoteModels[p.id]?.take(4)?.joinToString(", ") ?: "点一下自动拉取",
                        "拉取") { AppState.fetchModels(p.id) }
                    DividerLine()
                    SettingRow(Icons.Filled.Settings, "测试连通性",
                        testMsg ?: "用第一个 Key 请求 /models", null) {
                        // The first non-blank key is used, so blank entries are skipped; with none
                        // left, the message is set right away and no request is made.
                        val key = p.keys.firstOrNull { it.isNotBlank() }
                        if (key == null) testMsg = "还没有 Key" else
                            scope.launch { TestConnectionAction(p, key, testMsgState)() }
                    }
                    // Delete is offered only for providers that are not current, so the selected
                    // provider cannot be removed from this screen.
                    if (p.id != settings.providerId) {
                        DividerLine()
                        SettingRow(Icons.Filled.Settings, "删除通道", p.name, null) {
                            AppState.deleteProvider(p.id)
                        }
                    }
                    DividerLine()
                }
            }
            Column(Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
                Text("Key 用 Android Keystore 加密存在本机，界面只显示掩码。" +
                        "多个 Key 按顺序轮询，遇到 401/429/402 自动换下一个。",
                    color = Yc.textFaint, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(40.dp))
        }
    }

    // The new key is trimmed and appended to the end of the list and saved before models are
    // fetched for the same id, so the fetch runs after the key has been handed to AppState.
    keyTarget?.let { p ->
        InputDialog("添加到「${p.name}」", "", "sk-...", false, false,
            { keyTarget = null },
            { v -> AppState.saveProvider(p.copy(keys = p.keys + v.trim())); AppState.fetchModels(p.id);
                keyTarget = null },
        )
    }
    // The dialog starts with the current base URL, and the edited value is trimmed before saving.
    baseTarget?.let { p ->
        InputDialog("Base URL", p.baseUrl, "https://api.deepseek.com", false, false,
            { baseTarget = null },
            { v -> AppState.saveProvider(p.copy(baseUrl = v.trim())); baseTarget = null },
        )
    }
    if (addProvider) {
        // These field states are remembered inside the if block, so they are dropped when the
        // dialog closes and every new provider starts with empty fields.
        val name = remember { mutableStateOf("") }
        val url = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = CloseAddProviderAction(addProviderState),
            confirmButton = { TextButton(SaveProviderAction(name, url, addProviderState)) { Text("保存") } },
            dismissButton = { TextButton(CloseAddProviderAction(addProviderState)) { Text("取消") } },
            title = { Text("新建通道") },
            text = { Column { YcField(name.value, NameChangeHandler(name), "名称"); Spacer(Modifier.height(10.dp))
                YcField(url.value, UrlChangeHandler(url), "Base URL（OpenAI 兼容）") } },
        )
    }
}
