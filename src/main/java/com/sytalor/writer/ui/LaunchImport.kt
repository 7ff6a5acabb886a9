package com.sytalor.writer.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/** 打开系统文件选择器，只挑 ZIP（有的文件管理器把 zip 报成 octet-stream）。 */
internal fun launchImport(importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    importLauncher.launch(arrayOf("application/zip", "application/octet-stream"))
}
