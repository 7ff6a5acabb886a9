package com.sytalor.writer.core

/**
 * 一张角色卡；字段顺序与 characters 表的列一致。
 */
data class CharacterCard(
    val id: String,
    val name: String,
    val emoji: String = "",
    val description: String = "",
    val personality: String = "",
    val scenario: String = "",
    val greeting: String = "",
    val worldId: String? = null,
    val createdAt: Long = 0L,
)
