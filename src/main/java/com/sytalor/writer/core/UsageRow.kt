package com.sytalor.writer.core

/** 一条用量记录：模型、各类 token 数、渠道与费用。 */
data class UsageRow(
    val id: String, val sessionId: String, val model: String,
    val promptTokens: Int, val completionTokens: Int, val cacheTokens: Int,
    val channel: String, val cost: Double, val createdAt: Long,
)
