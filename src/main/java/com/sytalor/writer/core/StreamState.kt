package com.sytalor.writer.core

/**
 * 流式生成的状态快照：运行标志、会话、已生成文本与推理、模型、错误及开始时间。
 */
data class StreamState(
    val running: Boolean = false,
    val sessionId: String = "",
    val text: String = "",
    val reasoning: String = "",
    val model: String = "",
    val error: String? = null,
    val startedAt: Long = 0L,
)
