package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Store.messages(sessionId: String): List<Msg> = withContext(Dispatchers.IO) {
    val out = mutableListOf<Msg>()
    // Rows sharing a sort_index fall back to created_at, so ties keep insertion time order.
    db().read { d -> d.rawQuery("SELECT * FROM messages WHERE session_id=? ORDER BY sort_index ASC, created_at ASC", arrayOf(sessionId)).use { while (it.moveToNext()) out += it.toMsg() } }
    out
}
