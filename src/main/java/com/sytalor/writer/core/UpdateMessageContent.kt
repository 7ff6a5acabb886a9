package com.sytalor.writer.core

import android.content.ContentValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 一次写入消息的 content、reasoning 和输出 token 数 */
suspend fun updateMessageContent(content: String, reasoning: String, tokensOut: Int, id: String): Unit =
    withContext(Dispatchers.IO) {
        Store.db().write { d ->
            d.update("messages", ContentValues().apply {
                // All three fields are set in one UPDATE statement, so a row never holds only some
                // of them.
                put("content", content); put("reasoning", reasoning); put("tokens_out", tokensOut)
            }, "id=?", arrayOf(id))
        }
    }
