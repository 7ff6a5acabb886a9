/*
 * Imports a zip, mapping each step callback to an ImportProgress value and ending with a done
 * value that carries the report; only a successful import refreshes sessions.
 */
package com.sytalor.writer.core

import android.content.Context
import android.net.Uri
import com.sytalor.writer.impex.Importer

/** AppState.importZip 的协程体：导入压缩包并上报进度。 */
internal class AppStateImportZip(private val ctx: Context, private val uri: Uri, private val modeOverride: String?) {
    suspend fun run() {
    try {
        val report = Importer.importZip(ctx, uri, modeOverride) { step, p ->
            AppState._importProgress.value = ImportProgress(step, p)
        }
        AppState._importProgress.value = ImportProgress("完成", 1f, done = true, report = report)
        // 包里一个对话都没认出来（不是导出包）：提示导入失败
        if (report.conversations == 0) AppState.toast("导入失败：" + report.errors.lastOrNull().orEmpty())
        AppState.refreshSessions()
    } catch (e: Exception) {
        // Any exception still ends progress as done, with a zero report whose single error is the
        // message or, if that is null, the exception class name.
        AppState._importProgress.value = ImportProgress("导入失败：" + (e.message ?: ""), 1f, done = true,
            report = Importer.Report(0, 0, 0, 0, 0, 0L, listOf(e.message ?: e.javaClass.simpleName)))
        AppState.toast("导入失败：" + (e.message ?: ""))
    }
    }
}
