/*
 * Runs a one-click import, either of every file in the downloads folder or of one URI parsed from
 * a string, and reports progress through the shared import-progress state. The per-file reports
 * are merged into one. An exception from the import ends the run with a failed, finished progress
 * state instead of being passed on to the caller.
 */
package com.sytalor.writer.core

import android.content.Context
import android.net.Uri

import com.sytalor.writer.impex.AutoImporter
import com.sytalor.writer.impex.Importer

suspend fun oneClickImport(allFiles: Boolean, ctx: Context, modeOverride: String?, raw: String, silent: Boolean) {
        try {
            val reports = if (allFiles) {
                AutoImporter.importFromDownloads(ctx, modeOverride) { n, f ->
                    AppState._importProgress.value = ImportProgress(n, f)
                }
            } else {
                AutoImporter.importLatest(ctx, Uri.parse(raw), modeOverride,
                    onProgress = { n, f -> AppState._importProgress.value = ImportProgress(n, f) })
            }
            // When there are no reports, progress is marked finished with no report, and a toast
            // is shown unless the run is silent.
            if (reports.isEmpty()) {
                AppState._importProgress.value = ImportProgress("文件夹里没有找到 ZIP", 1f, true, null); if (!silent) AppState.toast("没找到导出包：先把官方导出的 ZIP 放进下载文件夹"); return
            }
            val merged = Importer.Report(reports.sumOf { it.conversations }, reports.sumOf { it.imported },
                reports.sumOf { it.skipped }, reports.sumOf { it.messageCount }, reports.sumOf { it.imageCount },
                reports.sumOf { it.bytes }, reports.flatMap { it.errors })
            AppState._importProgress.value = ImportProgress("完成", 1f, true, merged)
            // A silent run shows a toast only when something was imported. A non-silent run gets
            // no toast here.
            if (silent && merged.imported > 0) AppState.toast("自动导入 ${merged.imported} 个对话")
            AppState.refreshSessions()
        } catch (e: Exception) {
            AppState._importProgress.value = ImportProgress("一键导入失败：${e.message ?: ""}", 1f, true, null)
        }
}
