package com.sytalor.writer.core

import android.content.ContentValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 把会话的 updated_at 刷新为当前时间 */
suspend fun touchSession(id: String): Unit = withContext(Dispatchers.IO) {
    // Epoch milliseconds; sessions() sorts by updated_at DESC, so this moves the session up.
    Store.db().write { d ->
        d.update("sessions", ContentValues().apply { put("updated_at", System.currentTimeMillis()) }, "id=?", arrayOf(id))
    }
}
