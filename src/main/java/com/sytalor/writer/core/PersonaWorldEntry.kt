package com.sytalor.writer.core

/** 人设世界书条目。 */
data class PersonaWorldEntry(
    val id: String = "",
    val keys: String = "",
    val content: String = "",
    val always: Boolean = false,
    val enabled: Boolean = true,
    val order: Int = 0,
)
