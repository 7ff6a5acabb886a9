/*
 * Renders the settings page as a scrollable list of SettingRow entries plus several modal dialogs,
 * each shown only while its remembered Boolean flag is true. Rows read the passed-in settings and
 * account for their display text. A tap flips a flag, runs a helper action, or calls
 * AppState.updateSettings directly. The theme dialog edits a draft that is written only on 确定,
 * while a language option is written and closes its dialog in one tap. Recall options sit in a
 * separate private dialog that holds its own drafts.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FontDownload
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AccountState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.FontCatalog
import com.sytalor.writer.core.Settings

// 各对话框的选项：值 to 展示名。
private val themeOptions = listOf("dark" to "深色", "light" to "浅色", "system" to "跟随系统")
/**
 * Scale factors are matched against settings.fontScale by exact Float equality.
 */
private val fontSizeOptions = listOf(0.9f to "小", 1.0f to "标准", 1.15f to "大", 1.3f to "特大")
/**
 * The same string is both stored and shown; picking one stores that label itself as cotLang.
 */
private val langOptions = listOf("中文", "English", "日本語", "한국어")
/**
 * Only these values can be picked. A stored value outside the list still shows in the row summary,
 * but no option gets the check mark.
 */
private val recallDayOptions = listOf(3, 4, 5)
/**
 * Keys are what get stored. labelOf maps a key to its label for the row summary, and an unknown
 * key shows as itself.
 */
private val recallScopeOptions = listOf("recent9" to "当前会话最近 9 条", "all" to "全部消息")
/**
 * Same rule as recallDayOptions: a stored limit such as 20 still shows, but none of the three rows
 * is checked.
 */
private val recallBackupOptions = listOf(10, 45, 100)

/** 设置页：外观、思考过程、撤回、朗读、账号与各入口。 */
@Composable
fun SettingsScreen(
    settings: Settings,
    account: AccountState,
    onAccount: () -> Unit,
    onProviders: () -> Unit,
    onLogin: () -> Unit,
    onUsage: () -> Unit,
    onData: () -> Unit,
    onWriting: () -> Unit,
    onMemory: () -> Unit,
    onLicense: () -> Unit,
    onAbout: () -> Unit,
    onPersona: () -> Unit,
) {
    // 对话框开关与草稿；草稿在打开时由各 Settings* 打开动作从 settings 重新填入。
    val pickTheme = remember { mutableStateOf(false) }
    // remember has no key, so it captures settings.appearance only on first composition and does
    // not follow later settings changes by itself.
    val draftAppearance = remember { mutableStateOf(settings.appearance) }
    val pickFont = remember { mutableStateOf(false) }
    val pickFontFamily = remember { mutableStateOf(false) }
    val draftFontFamily = remember { mutableStateOf(settings.fontFamily) }
    val pickLang = remember { mutableStateOf(false) }
    val recallOpen = remember { mutableStateOf(false) }
    // tts is the open flag for the TTS dialog; the four drafts beside it start as empty strings.
    val tts = remember { mutableStateOf(false) }
    val ttsBaseUrlDraft = remember { mutableStateOf("") }
    val ttsModelDraft = remember { mutableStateOf("") }
    val ttsVoiceDraft = remember { mutableStateOf("") }
    val ttsApiKeyDraft = remember { mutableStateOf("") }

    // The title Text stays fixed while the inner Column scrolls.
    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        Text("设置", color = Yc.text, style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp))
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // —— 账号 ——
            SettingRow(Icons.Default.Person, "账号", account.tokenMasked.ifBlank { "未登录" },
                action = if (account.tokenMasked.isNotBlank()) "退出登录" else "登录",
                onClick = SettingsAccountAction(account, onLogin))
            // On the row above, a blank tokenMasked counts as logged out and chooses the 登录 label.
            // Here a null balance shows 未查询.
            SettingRow(Icons.Default.AccountBalanceWallet, "账号额度", account.balance ?: "未查询", onClick = onAccount)
            DividerLine()
            // —— 外观 ——
            SettingRow(Icons.Default.Palette, "主题", labelOf(themeOptions, settings.appearance),
                onClick = SettingsPickTheme(settings, draftAppearance, pickTheme))
            // If no preset matches exactly, a percent label is used instead: a fontScale of 1.25f
            // shows "125%".
            SettingRow(Icons.Default.FormatSize, "字体大小",
                fontSizeOptions.firstOrNull { it.first == settings.fontScale }?.second ?: "${(settings.fontScale * 100).toInt()}%",
                onClick = SettingsPickFont(pickFont))
            SettingRow(Icons.Default.FontDownload, "字体", FontCatalog.labelOf(settings.fontFamily),
                onClick = SettingsPickFontFamily(settings, draftFontFamily, pickFontFamily))
            DividerLine()
            // —— 思考过程 ——
            SettingRow(Icons.Default.Language, "思考过程语言", settings.cotLang, onClick = SettingsPickLang(pickLang))
            // The updater negates the current stored value it receives, not the settings snapshot
            // captured by this composition.
            SettingRow(Icons.Default.Translate, "翻译思考过程", if (settings.cotTranslate) "开" else "关",
                onClick = { AppState.updateSettings { it.copy(cotTranslate = !it.cotTranslate) } })
            DividerLine()
            // —— 撤回与朗读 ——
            SettingRow(Icons.Default.History, "撤回设置",
                "${settings.recallDays} 天内 · ${labelOf(recallScopeOptions, settings.recallScope)} · 备份上限 ${settings.recallMaxBackups}",
                onClick = SettingsOpenRecall(recallOpen))
            // The row counts as configured only when ttsApiKey is non-blank, whatever the model
            // and voice hold.
            SettingRow(Icons.Default.RecordVoiceOver, "朗读音色",
                if (settings.ttsApiKey.isBlank()) "未配置" else "${settings.ttsModel} · ${settings.ttsVoice}",
                action = "配置朗读模型",
                onClick = SettingsTtsOpen(settings, ttsBaseUrlDraft, ttsModelDraft, ttsVoiceDraft, ttsApiKeyDraft, tts))
            // Same toggle pattern as cotTranslate: it flips the value passed to the updater
            // lambda.
            SettingRow(Icons.Default.RecordVoiceOver, "自动朗读新回复", if (settings.autoRead) "开" else "关",
                onClick = { AppState.updateSettings { it.copy(autoRead = !it.autoRead) } })
            DividerLine()
            // —— 入口 ——
            SettingRow(Icons.Default.Key, "服务商与密钥", "", onClick = onProviders)
            SettingRow(Icons.Default.BarChart, "用量与费用", "", onClick = onUsage)
            SettingRow(Icons.Default.Folder, "数据导入导出", "", onClick = onData)
            SettingRow(Icons.Default.Edit, "酒馆角色与世界书", "", onClick = onWriting)
            SettingRow(Icons.Default.Psychology, "记忆", "", onClick = onMemory)
            SettingRow(Icons.Default.Face, "人设", "", onClick = onPersona)
            SettingRow(Icons.Default.Gavel, "授权与条款", "", onClick = onLicense)
            SettingRow(Icons.Default.Info, "关于", "", onClick = onAbout)
            // Adds 40 dp of blank space after the last row inside the scroll area.
            Spacer(Modifier.height(40.dp))
        }
    }

    // The dialogs are emitted after the page column. Each one exists only while its flag is true,
    // and every dismiss path clears that flag.
    if (pickTheme.value) {
        AlertDialog(
            onDismissRequest = { pickTheme.value = false },
            title = { Text("主题") },
            text = {
                Column {
                    // Tapping an option changes only the draft, so the check mark follows
                    // draftAppearance rather than settings.
                    themeOptions.forEach { (v, label) ->
                        OptionRow(label, draftAppearance.value == v, AppearanceDialogSelect({ draftAppearance.value = it }, v))
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = AppearanceDialogConfirm {
                    // The draft is committed first, then the dialog closes. 取消 or tapping outside
                    // closes it without writing anything.
                    AppState.updateSettings(AppearanceDraftUpdate(draftAppearance))
                    pickTheme.value = false
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { pickTheme.value = false }) { Text("取消") } },
        )
    }
    // Font size has no draft here: the check mark compares the live settings.fontScale, and the
    // only button is 取消.
    if (pickFont.value) {
        AlertDialog(
            onDismissRequest = PickFontDismiss(pickFont),
            title = { Text("字体大小") },
            text = {
                Column {
                    // A fontScale outside the four presets leaves every row unchecked.
                    fontSizeOptions.forEach { p -> OptionRow(p.second, settings.fontScale == p.first, FontPickConfirm(p, pickFont)) }
                }
            },
            confirmButton = { TextButton(onClick = PickFontDismiss(pickFont)) { Text("取消") } },
        )
    }
    // Unlike font size, the check mark here follows draftFontFamily.
    if (pickFontFamily.value) {
        AlertDialog(
            onDismissRequest = SettingsFontOptionDismiss(pickFontFamily),
            title = { Text("字体") },
            text = {
                Column {
                    // Options appear in the order of FontCatalog.PRESETS and are matched by key.
                    FontCatalog.PRESETS.forEach { opt ->
                        OptionRow(opt.label, draftFontFamily.value == opt.key,
                            SettingsFontOptionSelect(opt, draftFontFamily, pickFontFamily))
                    }
                }
            },
            confirmButton = { TextButton(onClick = SettingsFontOptionDismiss(pickFontFamily)) { Text("取消") } },
        )
    }
    // The check mark compares the live settings.cotLang, so there is no draft.
    if (pickLang.value) {
        AlertDialog(
            onDismissRequest = PickLangDismiss(pickLang),
            title = { Text("思考过程语言") },
            text = {
                Column {
                    langOptions.forEach { l ->
                        OptionRow(l, settings.cotLang == l) {
                            // The pick is written and the dialog closed in the same click, with no
                            // confirm step.
                            AppState.updateSettings { it.copy(cotLang = l) }
                            pickLang.value = false
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = PickLangDismiss(pickLang)) { Text("取消") } },
        )
    }
    // The dialog leaves composition whenever recallOpen is false, so its remembered drafts are
    // dropped and re-read from settings each time it opens.
    if (recallOpen.value) RecallSettingsDialog(settings, onDismiss = { recallOpen.value = false })
    // The four fields edit only the drafts; 保存 hands all of them, plus the open flag, to
    // SettingsTtsSave.
    if (tts.value) {
        AlertDialog(
            onDismissRequest = SettingsTtsClose(tts),
            title = { Text("配置朗读模型") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text("接口地址", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                    // The third YcField argument is the placeholder, so these example strings are
                    // hints and never become values unless typed.
                    YcField(ttsBaseUrlDraft.value, TtsBaseUrlChanged(ttsBaseUrlDraft), "https://…")
                    Spacer(Modifier.height(8.dp))
                    Text("模型", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                    YcField(ttsModelDraft.value, TtsModelChanged(ttsModelDraft), "mimo-tts")
                    Spacer(Modifier.height(8.dp))
                    Text("音色", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                    YcField(ttsVoiceDraft.value, TtsVoiceChanged(ttsVoiceDraft), "stella")
                    Spacer(Modifier.height(8.dp))
                    Text("API Key", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                    YcField(ttsApiKeyDraft.value, TtsApiKeyChanged(ttsApiKeyDraft), "sk-…")
                    TextButton(onClick = TtsPresetAction(ttsBaseUrlDraft, ttsModelDraft, ttsVoiceDraft, ttsApiKeyDraft)) {
                        Text("填入推荐配置")
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = SettingsTtsSave(ttsBaseUrlDraft, ttsModelDraft, ttsVoiceDraft, ttsApiKeyDraft, tts)) {
                    Text("保存")
                }
            },
            dismissButton = { TextButton(onClick = SettingsTtsClose(tts)) { Text("取消") } },
        )
    }
}

/** 撤回设置：草稿随对话框打开从 settings 取值，点「完成」才写入。 */
@Composable
private fun RecallSettingsDialog(settings: Settings, onDismiss: () -> Unit) {
    // Days and the backup limit use int states, read through intValue below.
    val days = remember { mutableIntStateOf(settings.recallDays) }
    val scope = remember { mutableStateOf(settings.recallScope) }
    val maxBackups = remember { mutableIntStateOf(settings.recallMaxBackups) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("撤回设置") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("可撤回时限", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                // A stored day count outside recallDayOptions, such as 7, leaves every day row
                // unchecked until one is picked.
                recallDayOptions.forEach { d -> OptionRow("$d 天", days.intValue == d, RecallDaysSelect(d, days)) }
                Text("可撤回范围", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                // The comparison uses the stored keys recent9 and all, not the labels.
                recallScopeOptions.forEach { (v, label) -> OptionRow(label, scope.value == v, RecallScopeSelect(v, scope)) }
                Text("备份上限", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                recallBackupOptions.forEach { n -> OptionRow("$n 条", maxBackups.intValue == n, RecallMaxBackupsSelect(n, maxBackups)) }
            }
        },
        confirmButton = {
            TextButton(onClick = RecallSettingsConfirm(onDismiss, days, scope, maxBackups)) { Text("完成") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/** 对话框里的一行选项；选中的一行带 ✓。 */
@Composable
private fun OptionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the whole row, including its 10 dp vertical padding, is
    // tappable.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = Yc.text, style = MaterialTheme.typography.bodyMedium)
        // Unselected rows draw nothing here, and the label keeps its weighted width either way.
        if (selected) Text("✓", color = Yc.primary)
    }
}

/**
 * Linear search by key: labelOf(themeOptions, "light") gives 浅色, and an unknown value such as
 * "sepia" is returned unchanged as its own label.
 */
private fun labelOf(options: List<Pair<String, String>>, value: String): String =
    options.firstOrNull { it.first == value }?.second ?: value
