package com.sytalor.writer.core

import android.content.ContentValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 把 reasoning 的译文缓存进 messages.reasoning_translated */
suspend fun updateMessageTranslation(text: String, id: String): Unit = withContext(Dispatchers.IO) {
    // Only reasoning_translated changes; the reasoning column itself is left untouched.
    Store.db().write { d ->
        d.update("messages", ContentValues().apply { put("reasoning_translated", text) }, "id=?", arrayOf(id))
    }
}
