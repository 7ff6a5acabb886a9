/*
 * Immutable session metadata tying a mode and model to a provider id; defaults describe a local,
 * unpinned, unarchived session with no messages.
 */
package com.sytalor.writer.core

data class Session(
    val id: String,
    val title: String,
    val mode: String,
    val model: String,
    val providerId: String,
    val createdAt: Long,
    val updatedAt: Long,
    val source: String = "local",
    val extId: String? = null,
    val pinned: Boolean = false,
    val archived: Boolean = false,
    val msgCount: Int = 0           // 该会话消息条数
)
