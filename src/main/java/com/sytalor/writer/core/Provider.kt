/*
 * Immutable settings for one model endpoint, including its key list, enabled flag, priority and
 * separate models for the writing and tavern modules.
 */
package com.sytalor.writer.core

data class Provider(
    val id: String,
    val name: String,
    val baseUrl: String,
    val kind: String = "deepseek",
    val keys: List<String> = emptyList(),
    val enabled: Boolean = true,
    val priority: Int = 0,
    val novelModel: String = "",         // 写作模块模型
    val tavernModel: String = ""         // 酒馆模块模型
)
