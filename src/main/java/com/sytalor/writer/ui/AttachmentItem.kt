package com.sytalor.writer.ui

/** 附件种类。 */
internal enum class AttachmentKind { IMAGE, FILE }

/** 输入卡上的一个附件：缓存副本的路径与显示名。 */
internal data class AttachmentItem(
    val id: String,
    val kind: AttachmentKind,
    val displayName: String,
    val path: String,
)
