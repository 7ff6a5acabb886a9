package com.sytalor.writer.core

/**
 * 直接以 raw SQL 读写数据库的查询。
 */
object Store {

    /** 用量记录（按创建时间倒序）。 */
    suspend fun usageAll(): ArrayList<UsageRow> {
        // Rows are collected inside the read block, and use closes the cursor before the list
        // returns. A missing column makes getColumnIndexOrThrow throw.
        val rows = ArrayList<UsageRow>()
        db().read { db ->
            db.rawQuery("SELECT * FROM usage_log ORDER BY created_at DESC", null).use { c ->
                while (c.moveToNext()) rows += UsageRow(
                    id = c.str("id"), sessionId = c.str("session_id"), model = c.str("model"),
                    promptTokens = c.getInt(c.getColumnIndexOrThrow("prompt_tokens")),
                    completionTokens = c.getInt(c.getColumnIndexOrThrow("completion_tokens")),
                    cacheTokens = c.getInt(c.getColumnIndexOrThrow("cache_tokens")),
                    channel = c.str("channel"), cost = c.getDouble(c.getColumnIndexOrThrow("cost")),
                    createdAt = c.getLong(c.getColumnIndexOrThrow("created_at")),
                )
            }
        }
        return rows
    }

    /** 清空消息、会话、记忆、用量与导入日志。 */
    suspend fun wipeContent() {
        // Worlds and world entries are not deleted here, so world books survive a content wipe.
        // All five deletes run inside a single write call.
        db().write { db ->
            db.execSQL("DELETE FROM messages")
            db.execSQL("DELETE FROM sessions")
            db.execSQL("DELETE FROM memories")
            db.execSQL("DELETE FROM usage_log")
            db.execSQL("DELETE FROM import_log")
        }
    }

    /** 世界书列表（按创建时间倒序）。 */
    suspend fun worlds(): ArrayList<WorldBook> {
        val list = ArrayList<WorldBook>()
        db().read { db ->
            db.rawQuery("SELECT * FROM worlds ORDER BY created_at DESC", null).use { c ->
                while (c.moveToNext()) list += WorldBook(c.str("id"), c.str("name"), c.str("description"), c.getLong(c.getColumnIndexOrThrow("created_at")))
            }
        }
        return list
    }

    /** 某世界书的条目（按优先级倒序）。 */
    suspend fun worldEntries(worldId: String): ArrayList<WorldEntry> {
        val list = ArrayList<WorldEntry>()
        // The enabled flag is true only when the stored value is exactly 1; any other value reads
        // as disabled. An unknown worldId gives an empty list.
        db().read { db ->
            db.rawQuery("SELECT * FROM world_entries WHERE world_id=? ORDER BY priority DESC", arrayOf(worldId)).use { c ->
                while (c.moveToNext()) list += WorldEntry(c.str("id"), c.str("world_id"), c.str("keys"), c.str("content"), c.getInt(c.getColumnIndexOrThrow("enabled")) == 1, c.getInt(c.getColumnIndexOrThrow("priority")))
            }
        }
        return list
    }
}
