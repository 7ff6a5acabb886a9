package com.sytalor.writer.core

/**
 * 一本世界书；条目见 [WorldEntry]。
 */
data class WorldBook(
    val id: String,
    val name: String,
    val description: String = "",
    val createdAt: Long = 0L,
)
