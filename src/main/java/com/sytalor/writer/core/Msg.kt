package com.sytalor.writer.core

// 一条消息,带各自的模型与 token 计数。
data class Msg(
    val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val reasoning: String = "",
    val createdAt: Long = 0L,
    val model: String = "",
    val tokensIn: Int = 0,
    val tokensOut: Int = 0,
    val source: String = "local",
    val sortIndex: Long = 0L,
    // 思考过程翻译。
    val reasoningTranslated: String = "",
    // 思考耗时(ms)。
    val reasoningMs: Long = 0L,
)
