package com.sytalor.writer.net

/** 一次 AI 调用的 token 用量。prompt = 输入，completion = 输出，cache = 命中缓存的输入。 */
data class TokenUsage(val prompt: Int, val completion: Int, val cache: Int)
