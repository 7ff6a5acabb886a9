/*
 * Runs Exporter with the passphrase and turns its counts into a summary that is kept in AppState
 * and shown as a toast; on any exception it only toasts the failure, leaving the last summary
 * unchanged.
 */
package com.sytalor.writer.core

import android.content.Context
import android.net.Uri
import com.sytalor.writer.impex.Exporter

/** 导出全部本地数据到 [uri]；提示摘要并记录回执。 */
suspend fun exportData(ctx: Context, uri: Uri, passphrase: String) {
    try {
        val r = Exporter.export(ctx, uri, passphrase)
        val msg = "已导出 ${r.sessions} 个会话、${r.messages} 条消息，${r.bytes / 1024}KB" + if (r.encrypted) "（已加密）" else ""
        AppState._lastExport.value = msg
        AppState.toast(msg)
    } catch (e: Exception) { AppState.toast("导出失败：${e.message ?: ""}") }
}
