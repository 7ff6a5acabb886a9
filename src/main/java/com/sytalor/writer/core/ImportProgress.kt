package com.sytalor.writer.core

import com.sytalor.writer.impex.Importer

/**
 * 导入任务的进度状态快照。
 *
 * `done=false` = 进行中（fraction 0~1）；
 * `done=true` = 终态（report 携带导入结果）。
 */
data class ImportProgress(
    val message: String = "",
    val fraction: Float = 0f,
    val done: Boolean = false,
    val report: Importer.Report? = null
)
