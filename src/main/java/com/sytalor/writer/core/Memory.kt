package com.sytalor.writer.core

/**
 * 一条结构化记忆。
 */
data class Memory(
    val id: String,
    val scope: String,
    val sessionId: String?,
    val kind: String,
    val title: String,
    val content: String,
    val createdAt: Long,
    val updatedAt: Long,
    val source: String = "auto",
)
