/*
 * Builds the data management page: import of export packages, folder authorisation, one-click
 * import, the auto-import switch, import progress, backup export with an optional passphrase, and
 * clearing all data. The screen holds only local UI state (the import mode, dialog flags and
 * passphrase). It observes the import folder and the auto-import flag from AppState and hands all
 * real work to AppState. Import progress and the last export text arrive as parameters. A file
 * import takes two steps: the row opens a mode dialog, and a button in that dialog leads to the
 * file picker.
 */
package com.sytalor.writer.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FileOpen
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.ImportProgress
import com.sytalor.writer.impex.AutoImporter

// ----------------------------------------------------------------------------
// 数据页：导入导出包（自动 / 小说 / 酒馆）、授权文件夹与一键导入、
// 启动时自动导入、加密导出、清空全部数据。
// ----------------------------------------------------------------------------
@Composable
fun DataScreen(
    progress: ImportProgress?,
    lastExport: String?,
    onBack: () -> Unit,
) {
    val folder by AppState.importFolder.collectAsState()
    val autoImport by AppState.autoImport.collectAsState()
    // The picker callback reads pendingMode when a file comes back, not a value passed along with
    // the launch, so whatever it holds at that moment decides the import mode; it starts as auto.
    val pendingMode = remember { mutableStateOf("auto") }
    val modeDialog = remember { mutableStateOf(false) }
    val clearDialog = remember { mutableStateOf(false) }
    // Passphrase is read at export time: its blankness chooses the suggested file name, and its
    // value goes to exportData.
    val passphrase = remember { mutableStateOf("") }

    // 选择器取消时回 null：什么也不做
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) AppState.importZip(uri, pendingMode.value)
    }
    // Handling of the granted folder is delegated to TreeLauncherResult.
    val treeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree(), TreeLauncherResult)
    // One generic binary MIME type serves both suggested names, the .zip and the .ycbk.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri: Uri? ->
        if (uri != null) AppState.exportData(uri, passphrase.value)
    }

    // The whole page scrolls, so the progress card and the export section stay reachable on short
    // screens.
    Column(Modifier.fillMaxSize().background(Yc.bg).verticalScroll(rememberScrollState())) {
        TopBar(title = "数据导入导出", onBack = onBack)

        // This row opens the mode dialog, not the picker, so a mode is chosen before any file.
        SettingRow(Icons.Outlined.FileOpen, "导入导出包", "选一个官方导出的 ZIP", "选择文件") { modeDialog.value = true }
        DividerLine()
        // folder holds a URI string. When it is blank the row shows 未授权; otherwise
        // AutoImporter.describe renders the parsed URI. launch(null) opens the tree picker with no
        // starting location.
        SettingRow(
            Icons.Outlined.Folder, "授权文件夹",
            if (folder.isBlank()) "未授权" else AutoImporter.describe(Uri.parse(folder)), "授权",
        ) { treeLauncher.launch(null) }
        DividerLine()
        // Runs the scan straight from AppState, with no picker.
        SettingRow(Icons.Outlined.Sync, "一键导入", "扫描授权文件夹里最新的 ZIP", "开始") { AppState.oneClickImport() }
        DividerLine()
        // 整行可点：点文字也切换
        Row(
            Modifier.fillMaxWidth().toggleable(value = autoImport, onValueChange = AutoImportToggle)
                .padding(horizontal = 18.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("打开 App 时自动导入", Modifier.weight(1f), color = Yc.text, style = MaterialTheme.typography.bodyMedium)
            // A null onCheckedChange makes the switch display only; the row's toggleable modifier
            // does the toggling through AutoImportToggle.
            Switch(checked = autoImport, onCheckedChange = null)
        }

        // 进度：进行中显示进度条，结束后显示结果，点「知道了」收起
        if (progress != null) {
            Box(Modifier.padding(16.dp)) {
                YcCard {
                    Column {
                        Text(progress.message, color = Yc.text, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(8.dp))
                        // The lambda form of progress reads fraction when the bar draws.
                        LinearProgressIndicator(progress = { progress.fraction }, modifier = Modifier.fillMaxWidth(), color = Yc.primary)
                        // report is null until results exist. Each error line is then printed in
                        // the danger colour under the summary.
                        val r = progress.report
                        if (r != null) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "找到 ${r.conversations} 个对话，导入 ${r.imported} 个，跳过 ${r.skipped} 个，共 ${r.messageCount} 条消息",
                                color = Yc.textDim, style = MaterialTheme.typography.bodySmall,
                            )
                            r.errors.forEach { Text(it, color = Yc.danger, style = MaterialTheme.typography.bodySmall) }
                        }
                        // The dismiss link appears only when done is set, and ClearImportProgress
                        // handles the click.
                        if (progress.done) Text(
                            "知道了",
                            modifier = Modifier.clickable(onClick = ClearImportProgress).padding(top = 8.dp),
                            color = Yc.primary, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
        DividerLine()

        // 导出：有口令就加密
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            // Every edit is written straight back into passphrase, which the export row reads.
            YcField(passphrase.value, { passphrase.value = it }, placeholder = "导出口令（留空则不加密）")
        }
        SettingRow(Icons.Outlined.FileDownload, "导出备份", lastExport ?: "还没有导出过", "导出") {
            // A passphrase that is empty or only whitespace suggests 砚川备份.zip; anything else
            // suggests 砚川备份.ycbk.
            exportLauncher.launch(if (passphrase.value.isBlank()) "砚川备份.zip" else "砚川备份.ycbk")
        }
        DividerLine()
        // Clearing goes through clearDialog first and never runs straight from this row.
        SettingRow(Icons.Outlined.DeleteForever, "清空全部数据", "会话、消息、记忆、用量；凭证保留", "清空") { clearDialog.value = true }
        Spacer(Modifier.height(40.dp))
    }

    // confirmButton is empty because the three mode buttons in the body stand in for confirmation.
    // An outside tap and the cancel button both use CloseModeDialog.
    if (modeDialog.value) AlertDialog(
        onDismissRequest = CloseModeDialog(modeDialog),
        confirmButton = {},
        dismissButton = { TextButton(onClick = CloseModeDialog(modeDialog)) { Text("取消") } },
        title = { Text("导入为") },
        text = {
            Column {
                // Each mode button is built from the same launcher, mode state and dialog flag;
                // the buttons differ only in their class.
                TextButton(onClick = AutoImportClick(importLauncher, pendingMode, modeDialog)) { Text("自动识别") }
                TextButton(onClick = NovelImportClick(importLauncher, pendingMode, modeDialog)) { Text("小说模式") }
                TextButton(onClick = TavernImportClick(importLauncher, pendingMode, modeDialog)) { Text("酒馆模式") }
            }
        },
    )

    // Only ConfirmClearAll leads to clearing; an outside tap and the cancel button share
    // CancelClearAll.
    if (clearDialog.value) AlertDialog(
        onDismissRequest = CancelClearAll(clearDialog),
        confirmButton = { TextButton(onClick = ConfirmClearAll(clearDialog)) { Text("确认清空", color = Yc.danger) } },
        dismissButton = { TextButton(onClick = CancelClearAll(clearDialog)) { Text("取消") } },
        title = { Text("清空全部数据？") },
        text = { Text("会话、消息、记忆和用量记录都会删除，无法恢复；凭证保留。") },
    )
}
