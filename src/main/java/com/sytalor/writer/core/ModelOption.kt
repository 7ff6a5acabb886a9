package com.sytalor.writer.core

/** 可选模型。 */
data class ModelOption(
    val id: String,
    val label: String,
    val kind: String,
)
