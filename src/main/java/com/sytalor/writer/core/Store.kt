package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 补充的持久化操作：消息写入、KV、用量、导入去重、记忆查询、统计。 */
object Store {
    /**
     * CONFLICT_REPLACE deletes the old row with the same key and inserts this one, so every column
     * comes from m.
     */
    suspend fun insertMessage(m: Msg) = withContext(Dispatchers.IO) {
        db().write { d -> d.insertWithOnConflict("messages", null, m.toValues(), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    suspend fun insertMessagesBulk(list: List<Msg>) = withContext(Dispatchers.IO) {
        // An empty list returns before write is opened.
        if (list.isEmpty()) return@withContext
        db().write { d -> list.forEach { d.insertWithOnConflict("messages", null, it.toValues(), SQLiteDatabase.CONFLICT_REPLACE) } }
    }

    /**
     * Returns null when the key is absent.
     */
    suspend fun kvGet(key: String): String? = withContext(Dispatchers.IO) {
        var v: String? = null
        db().read { d ->
            d.rawQuery("SELECT v FROM kv WHERE k=?", arrayOf(key)).use { if (it.moveToFirst()) v = it.getString(0) }
        }
        v
    }

    suspend fun kvSet(key: String, value: String) = withContext(Dispatchers.IO) {
        db().write { d ->
            d.insertWithOnConflict("kv", null, ContentValues().apply { put("k", key); put("v", value) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    suspend fun logUsage(u: UsageRow) = withContext(Dispatchers.IO) {
        db().write { d ->
            d.insertWithOnConflict("usage_log", null, ContentValues().apply {
                put("id", u.id); put("session_id", u.sessionId); put("model", u.model); put("prompt_tokens", u.promptTokens)
                put("completion_tokens", u.completionTokens); put("cache_tokens", u.cacheTokens); put("channel", u.channel)
                put("cost", u.cost); put("created_at", u.createdAt)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * CONFLICT_IGNORE keeps the first row when the key already exists. imported_at then stays at
     * the first import time, and repeat calls do nothing.
     */
    suspend fun markImported(extId: String, kind: String) = withContext(Dispatchers.IO) {
        db().write { d ->
            d.insertWithOnConflict("import_log", null, ContentValues().apply {
                put("ext_id", extId); put("kind", kind); put("imported_at", System.currentTimeMillis())
            }, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    suspend fun memories(scope: String, sessionId: String?): ArrayList<Memory> = withContext(Dispatchers.IO) {
        val out = ArrayList<Memory>()
        db().read { d ->
            val sql = if (scope == "session") "SELECT * FROM memories WHERE scope='session' AND session_id=? ORDER BY updated_at DESC"
            else "SELECT * FROM memories WHERE scope='global' ORDER BY updated_at DESC"
            // Any scope other than "session" is read as global. A null sessionId is bound as "",
            // so it matches only rows whose session_id is the empty string.
            d.rawQuery(sql, if (scope == "session") arrayOf(sessionId ?: "") else null).use { c -> while (c.moveToNext()) out.add(c.toMemory()) }
        }
        out
    }

    suspend fun messageCount(sessionId: String): Int = withContext(Dispatchers.IO) {
        var n = 0
        db().read { d ->
            d.rawQuery("SELECT COUNT(*) FROM messages WHERE session_id=?", arrayOf(sessionId)).use { if (it.moveToFirst()) n = it.getInt(0) }
        }
        n
    }
}
