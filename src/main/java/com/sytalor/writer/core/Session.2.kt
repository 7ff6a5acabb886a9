package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 按 id 读取单个会话（附消息数），不存在时返回 null */
suspend fun session(id: String): Session? = withContext(Dispatchers.IO) {
    var s: Session? = null
    // LIMIT 1 and moveToFirst keep one row; an unknown id leaves s null.
    Store.db().read { d ->
        d.rawQuery("SELECT s.*, (SELECT COUNT(*) FROM messages m WHERE m.session_id=s.id) AS cnt FROM sessions s WHERE s.id=? LIMIT 1",
            arrayOf(id)).use { c -> if (c.moveToFirst()) s = c.toSession() }
    }
    s
}
