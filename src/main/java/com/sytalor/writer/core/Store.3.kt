package com.sytalor.writer.core

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 薄封装：在 Dispatchers.IO 跑阻塞 SQLite，其余代码只面向 suspend 函数 + 数据类。
 */
object Store {

    /**
     * Written by init and read on IO threads; volatile makes the assignment visible to those
     * threads without a lock.
     */
    @Volatile
    private var helper: YcDb? = null

    fun init(context: Context) {
        // Repeated calls keep the first instance. The application context lets the helper outlive
        // any Activity passed in.
        if (helper == null) helper = YcDb(context.applicationContext)
    }

    /**
     * Every accessor below goes through here, so calling any of them before init throws
     * IllegalStateException.
     */
    internal fun db(): YcDb = helper ?: error("Store 未初始化")

    // ---- Sessions ----
    suspend fun sessions(includeArchived: Boolean = false): List<Session> = withContext(Dispatchers.IO) { loadSessions(includeArchived) }
    suspend fun session(id: String): Session? = withContext(Dispatchers.IO) { loadSession(id) }
    suspend fun upsertSession(s: Session) = withContext(Dispatchers.IO) { saveSession(s) }
    /**
     * The row helper takes the title before the id, the reverse of this function's parameters.
     */
    suspend fun renameSession(id: String, title: String) = withContext(Dispatchers.IO) { renameSessionRow(title, id) }
    suspend fun touchSession(id: String) = withContext(Dispatchers.IO) { touchSessionRow(id) }
    /**
     * Here too the row helper takes the value before the id.
     */
    suspend fun setPinned(id: String, pinned: Boolean) = withContext(Dispatchers.IO) { setPinnedRow(pinned, id) }
    suspend fun deleteSession(id: String) = withContext(Dispatchers.IO) { deleteSessionRow(id) }
    suspend fun hasImported(extId: String): Boolean = withContext(Dispatchers.IO) { hasImportedRow(extId) }
    suspend fun markImported(extId: String, kind: String) = withContext(Dispatchers.IO) { markImportedRow(extId, kind) }

    // ---- Messages ----
    suspend fun messages(sessionId: String): List<Msg> = withContext(Dispatchers.IO) { loadMessages(sessionId) }
    suspend fun insertMessage(m: Msg) = withContext(Dispatchers.IO) { insertMessageRow(m) }
    /**
     * The row helper takes the id last, after content, reasoning and tokensOut.
     */
    suspend fun updateMessageContent(id: String, content: String, reasoning: String?, tokensOut: Int) = withContext(Dispatchers.IO) { updateMessageContentRow(content, reasoning, tokensOut, id) }
    suspend fun insertMessagesBulk(list: List<Msg>) = withContext(Dispatchers.IO) { insertMessagesRows(list) }
    /**
     * The text comes before the id in the row helper.
     */
    suspend fun updateMessageTranslation(id: String, text: String) = withContext(Dispatchers.IO) { updateMessageTranslationRow(text, id) }
    suspend fun deleteMessage(id: String) = withContext(Dispatchers.IO) { deleteMessageRow(id) }
    suspend fun deleteMessagesFrom(sessionId: String, sortIndex: Long) = withContext(Dispatchers.IO) { deleteMessagesFromRow(sessionId, sortIndex) }
    suspend fun messageCount(sessionId: String): Int = withContext(Dispatchers.IO) { countMessages(sessionId) }

    // ---- Recall Backups ----
    suspend fun recallBackupIds(sessionId: String): Set<String> = withContext(Dispatchers.IO) { loadRecallBackupIds(sessionId) }
    suspend fun recallBackup(msgId: String): RecallBackup? = withContext(Dispatchers.IO) { loadRecallBackup(msgId) }

    suspend fun recallMessage(msg: Msg, maxBackups: Int) = withContext(Dispatchers.IO) { recallMessageRow(msg, maxBackups) }

    suspend fun restoreMessage(msgId: String, content: String) = withContext(Dispatchers.IO) { restoreMessageRow(content, msgId) }

    // ---- Memories ----
    suspend fun memories(scope: String, sessionId: String? = null): List<Memory> = withContext(Dispatchers.IO) { loadMemories(scope, sessionId) }
    suspend fun upsertMemory(m: Memory): String = withContext(Dispatchers.IO) { saveMemory(m) }
    suspend fun updateMemory(m: Memory) = withContext(Dispatchers.IO) { updateMemoryRow(m) }
    suspend fun deleteMemory(id: String) = withContext(Dispatchers.IO) { deleteMemoryRow(id) }

    // ---- Providers ----
    suspend fun providers(): List<Provider> = withContext(Dispatchers.IO) { loadProviders() }
    suspend fun upsertProvider(p: Provider) = withContext(Dispatchers.IO) { saveProvider(p) }
    /** 把明文 API Key 重新加密落库；返回处理条数。 */
    suspend fun resealPlaintextKeys(): Int = withContext(Dispatchers.IO) { resealPlaintextKeysRows() }
    suspend fun deleteProvider(id: String) = withContext(Dispatchers.IO) { deleteProviderRow(id) }

    // ---- 用量（Token 计费） ----
    suspend fun logUsage(u: UsageRow) = withContext(Dispatchers.IO) { logUsageRow(u) }
    suspend fun usageAll(): List<UsageRow> = withContext(Dispatchers.IO) { loadUsage() }
    /**
     * Removes every usage row in one write, with no filter.
     */
    suspend fun clearUsage() = withContext(Dispatchers.IO) {
        db().write { db ->
            db.execSQL("DELETE FROM usage_log")
        }
    }

    // ---- Characters / Worlds ----
    suspend fun characters(): List<CharacterCard> = withContext(Dispatchers.IO) {
        // The list is filled inside the read block and returned after it, so the cursor is already
        // closed by the use block.
        val list = ArrayList<CharacterCard>()
        db().read { d ->
            d.rawQuery("SELECT * FROM characters ORDER BY created_at DESC", null).use { c ->
                while (c.moveToNext()) {
                    // Column order matches the CharacterCard constructor. world_id may be NULL,
                    // and created_at is read as a long.
                    list += CharacterCard(
                        c.str("id"), c.str("name"), c.str("emoji"), c.str("description"),
                        c.str("personality"), c.str("scenario"), c.str("greeting"),
                        c.strOrNull("world_id"), c.getLong(c.getColumnIndexOrThrow("created_at")),
                    )
                }
            }
        }
        // The list is newest first because of ORDER BY created_at DESC.
        list
    }
    suspend fun upsertCharacter(c: CharacterCard) = withContext(Dispatchers.IO) { saveCharacter(c) }
    suspend fun deleteCharacter(id: String) = withContext(Dispatchers.IO) {
        // Deletes only the row in the characters table whose id matches.
        db().write { d ->
            d.delete("characters", "id=?", arrayOf(id))
        }
    }
    suspend fun worlds(): List<WorldBook> = withContext(Dispatchers.IO) { loadWorlds() }
    suspend fun upsertWorld(w: WorldBook) = withContext(Dispatchers.IO) { saveWorld(w) }
    suspend fun deleteWorld(id: String) = withContext(Dispatchers.IO) { deleteWorldRow(id) }
    suspend fun worldEntries(worldId: String?): List<WorldEntry> = withContext(Dispatchers.IO) { loadWorldEntries(worldId) }
    suspend fun upsertWorldEntry(e: WorldEntry) = withContext(Dispatchers.IO) { saveWorldEntry(e) }
    suspend fun deleteWorldEntry(id: String) = withContext(Dispatchers.IO) { deleteWorldEntryRow(id) }

    // ---- KV ----
    suspend fun kvGet(key: String): String? = withContext(Dispatchers.IO) { readKv(key) }
    suspend fun kvSet(key: String, value: String) = withContext(Dispatchers.IO) { writeKv(key, value) }

    /** 清空全部内容表。 */
    suspend fun wipeContent() = withContext(Dispatchers.IO) { wipeContentRows() }
}
