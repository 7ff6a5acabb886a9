/*
 * Immutable snapshot of one session message, with both original and backup timestamps.
 */
package com.sytalor.writer.core

data class RecallBackup(
    val id: String,
    val sessionId: String,
    val msgId: String,
    val role: String,
    val content: String,
    val createdAt: Long,        // 原消息时间戳
    val backupAt: Long          // 备份时间戳
)
