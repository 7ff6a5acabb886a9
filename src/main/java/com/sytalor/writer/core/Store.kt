/*
 * Store is a process-wide singleton that keeps sessions, messages, recall backups, memories,
 * providers, usage, characters, world books and key-value settings in SQLite. Each public suspend
 * function switches to Dispatchers.IO and hands off to a private row function. That function runs
 * its SQL inside the read or write block of the helper that db() returns. Extension functions at
 * the end turn cursor rows into data classes and turn data classes into ContentValues. init must
 * run with a Context before any data call, because db() throws while no helper is set. Most saves
 * use CONFLICT_REPLACE, so saving an existing id overwrites that row; memories are instead matched
 * by scope, session and title, and provider keys pass through Vault when written and when read.
 */
package com.sytalor.writer.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import com.sytalor.writer.domain.Pricing

/**
 * 薄封装：在 Dispatchers.IO 跑阻塞 SQLite，其余代码只面向 suspend 函数 + 数据类。
 */
object Store {

    @Volatile
    private var helper: YcDb? = null

    fun init(context: Context) {
        // Only the application context is kept, so the long-lived helper does not hold on to the
        // caller's Activity or Service. A second init call leaves the existing helper in place.
        if (helper == null) helper = YcDb(context.applicationContext)
    }

    /**
     * error() throws IllegalStateException, so any Store call made before init fails here instead
     * of returning empty data.
     */
    internal fun db(): YcDb = helper ?: error("Store 未初始化")

    // ---- Sessions ----
    suspend fun sessions(includeArchived: Boolean = false): List<Session> = withContext(Dispatchers.IO) { loadSessions(includeArchived) }
    /**
     * Returns null when no session has this id. The message count comes from the same query as the
     * row.
     */
    suspend fun session(id: String): Session? = withContext(Dispatchers.IO) { loadSession(id) }
    suspend fun upsertSession(s: Session) = withContext(Dispatchers.IO) { saveSession(s) }
    /**
     * The row function takes the title first and the id second, which is the reverse of this
     * wrapper's parameter order.
     */
    suspend fun renameSession(id: String, title: String) = withContext(Dispatchers.IO) { renameSessionRow(title, id) }
    suspend fun touchSession(id: String) = withContext(Dispatchers.IO) { touchSessionRow(id) }
    suspend fun setPinned(id: String, pinned: Boolean) = withContext(Dispatchers.IO) { setPinnedRow(pinned, id) }
    /**
     * Removes the session's messages as well as the session row.
     */
    suspend fun deleteSession(id: String) = withContext(Dispatchers.IO) { deleteSessionRow(id) }
    suspend fun hasImported(extId: String): Boolean = withContext(Dispatchers.IO) { hasImportedRow(extId) }
    /**
     * Together with hasImported, this lets an importer skip items it has already brought in, keyed
     * by external id.
     */
    suspend fun markImported(extId: String, kind: String) = withContext(Dispatchers.IO) { markImportedRow(extId, kind) }

    // ---- Messages ----
    suspend fun messages(sessionId: String): List<Msg> = withContext(Dispatchers.IO) { loadMessages(sessionId) }
    /**
     * Replaces any message that has the same id, so this also serves as a full overwrite.
     */
    suspend fun insertMessage(m: Msg) = withContext(Dispatchers.IO) { insertMessageRow(m) }
    /**
     * A null reasoning is stored as an empty string.
     */
    suspend fun updateMessageContent(id: String, content: String, reasoning: String?, tokensOut: Int) = withContext(Dispatchers.IO) { updateMessageContentRow(content, reasoning, tokensOut, id) }
    suspend fun insertMessagesBulk(list: List<Msg>) = withContext(Dispatchers.IO) { insertMessagesRows(list) }
    suspend fun updateMessageTranslation(id: String, text: String) = withContext(Dispatchers.IO) { updateMessageTranslationRow(text, id) }
    suspend fun deleteMessage(id: String) = withContext(Dispatchers.IO) { deleteMessageRow(id) }
    /**
     * Inclusive: a sortIndex of 5 removes the messages at 5, 6, 7 and onward in that session.
     */
    suspend fun deleteMessagesFrom(sessionId: String, sortIndex: Long) = withContext(Dispatchers.IO) { deleteMessagesFromRow(sessionId, sortIndex) }
    suspend fun messageCount(sessionId: String): Int = withContext(Dispatchers.IO) { countMessages(sessionId) }

    // ---- Recall Backups ----
    suspend fun recallBackupIds(sessionId: String): Set<String> = withContext(Dispatchers.IO) { loadRecallBackupIds(sessionId) }
    /**
     * When several backups exist for the message, only the most recent by backup_at is returned.
     */
    suspend fun recallBackup(msgId: String): RecallBackup? = withContext(Dispatchers.IO) { loadRecallBackup(msgId) }

    /**
     * Backs up the message, overwrites its content with a recalled notice, then trims the oldest
     * backups until at most maxBackups remain in the whole table.
     */
    suspend fun recallMessage(msg: Msg, maxBackups: Int) = withContext(Dispatchers.IO) { recallMessageRow(msg, maxBackups) }

    /**
     * Deletes every backup row for msgId, not just the newest one.
     */
    suspend fun restoreMessage(msgId: String, content: String) = withContext(Dispatchers.IO) { restoreMessageRow(content, msgId) }

    // ---- Memories ----
    suspend fun memories(scope: String, sessionId: String? = null): List<Memory> = withContext(Dispatchers.IO) { loadMemories(scope, sessionId) }
    /**
     * The returned id belongs to the row actually written. When a memory with the same scope,
     * session and title already exists, that memory's id is returned instead of m.id.
     */
    suspend fun upsertMemory(m: Memory): String = withContext(Dispatchers.IO) { saveMemory(m) }
    /**
     * Writes every column of m over the row with m.id. If no row has that id, nothing changes.
     */
    suspend fun updateMemory(m: Memory) = withContext(Dispatchers.IO) { updateMemoryRow(m) }
    suspend fun deleteMemory(id: String) = withContext(Dispatchers.IO) { deleteMemoryRow(id) }

    // ---- Providers ----
    suspend fun providers(): List<Provider> = withContext(Dispatchers.IO) { loadProviders() }
    /**
     * Keys are sealed through Vault before they are stored.
     */
    suspend fun upsertProvider(p: Provider) = withContext(Dispatchers.IO) { saveProvider(p) }
    /** 把明文 API Key 重新加密落库；返回处理条数。 */
    suspend fun resealPlaintextKeys(): Int = withContext(Dispatchers.IO) { resealPlaintextKeysRows() }
    /**
     * Session rows that reference this provider id are left as they are.
     */
    suspend fun deleteProvider(id: String) = withContext(Dispatchers.IO) { deleteProviderRow(id) }

    // ---- 用量（Token 计费） ----
    suspend fun logUsage(u: UsageRow) = withContext(Dispatchers.IO) { logUsageRow(u) }
    suspend fun usageAll(): List<UsageRow> = withContext(Dispatchers.IO) { loadUsage() }
    /**
     * Removes every usage row in one statement.
     */
    suspend fun clearUsage() = withContext(Dispatchers.IO) {
        db().write { db ->
            db.execSQL("DELETE FROM usage_log")
        }
    }

    // ---- Characters / Worlds ----
    suspend fun characters(): List<CharacterCard> = withContext(Dispatchers.IO) {
        // Rows are read in created_at order, newest first.
        val list = ArrayList<CharacterCard>()
        db().read { d ->
            d.rawQuery("SELECT * FROM characters ORDER BY created_at DESC", null).use { c ->
                while (c.moveToNext()) {
                    // A NULL text column becomes an empty string, except world_id, which stays
                    // null when the character has no world.
                    list += CharacterCard(
                        c.str("id"), c.str("name"), c.str("emoji"), c.str("description"),
                        c.str("personality"), c.str("scenario"), c.str("greeting"),
                        c.strOrNull("world_id"), c.getLong(c.getColumnIndexOrThrow("created_at")),
                    )
                }
            }
        }
        // withContext returns this list as the result of the suspend call.
        list
    }
    suspend fun upsertCharacter(c: CharacterCard) = withContext(Dispatchers.IO) { saveCharacter(c) }
    /**
     * Deletes only the character row.
     */
    suspend fun deleteCharacter(id: String) = withContext(Dispatchers.IO) {
        db().write { d ->
            d.delete("characters", "id=?", arrayOf(id))
        }
    }
    /**
     * Returns world books only; call worldEntries for the entries of each book.
     */
    suspend fun worlds(): List<WorldBook> = withContext(Dispatchers.IO) { loadWorlds() }
    suspend fun upsertWorld(w: WorldBook) = withContext(Dispatchers.IO) { saveWorld(w) }
    /**
     * Removes the world's entries along with the world row.
     */
    suspend fun deleteWorld(id: String) = withContext(Dispatchers.IO) { deleteWorldRow(id) }
    suspend fun worldEntries(worldId: String): List<WorldEntry> = withContext(Dispatchers.IO) { loadWorldEntries(worldId) }
    suspend fun upsertWorldEntry(e: WorldEntry) = withContext(Dispatchers.IO) { saveWorldEntry(e) }
    suspend fun deleteWorldEntry(id: String) = withContext(Dispatchers.IO) { deleteWorldEntryRow(id) }

    // ---- KV ----
    suspend fun kvGet(key: String): String? = withContext(Dispatchers.IO) { readKv(key) }
    /**
     * Overwrites any earlier value for the key.
     */
    suspend fun kvSet(key: String, value: String) = withContext(Dispatchers.IO) { writeKv(key, value) }

    /** 清空全部内容表。 */
    suspend fun wipeContent() = withContext(Dispatchers.IO) { wipeContentRows() }

    // ---- 设置 / 计价（存于 KV） ----
    suspend fun saveSettings(s: Settings) = kvSet(Settings.KEY, s.toJson())
    /**
     * Settings and pricing are stored as JSON strings under fixed KV keys, so each save replaces
     * the previous blob entirely.
     */
    suspend fun savePricing(map: Map<String, Price>) = kvSet(Pricing.KEY, Pricing.toJson(map))

    // ════════════ 行级读写（均在 IO 线程、由调用方包 withContext） ════════════

    /** 加载会话（可选含已归档）：置顶优先，其后按更新时间新→旧；附消息数 */
    private fun loadSessions(includeArchived: Boolean): ArrayList<Session> =
    ArrayList<Session>().also { out ->
        Store.db().read { d ->
            d.rawQuery("SELECT s.*, (SELECT COUNT(*) FROM messages m WHERE m.session_id=s.id) AS cnt FROM sessions s WHERE ${if (includeArchived) "1=1" else "archived=0"} " +
                "ORDER BY pinned DESC, updated_at DESC", null)
             .use { c -> while (c.moveToNext()) out.add(c.toSession()) }
        }
    }

    /** 按 id 读取单个会话（附消息数），不存在时返回 null */
    private fun loadSession(id: String): Session? {
    // The lambda assigns to this local; it stays null when the cursor has no row.
    var s: Session? = null
    Store.db().read { d ->
        d.rawQuery("SELECT s.*, (SELECT COUNT(*) FROM messages m WHERE m.session_id=s.id) AS cnt FROM sessions s WHERE s.id=? LIMIT 1",
            arrayOf(id)).use { c -> if (c.moveToFirst()) s = c.toSession() }
    }
    return s
    }

    /**
     * CONFLICT_REPLACE swaps out the whole row for the id. Session.toValues has no message count,
     * because that count is computed in the session queries and is never stored.
     */
    private fun saveSession(s: Session) {
    Store.db().write { d ->
        d.insertWithOnConflict("sessions", null, s.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }
    }

    private fun renameSessionRow(title: String, id: String) {
    // updated_at is left unchanged, so a rename by itself does not move the session in the
    // updated_at ordering.
    db().write { d -> d.update("sessions", ContentValues().apply { put("title", title) }, "id=?", arrayOf(id)) }
    }

    /** 把会话的 updated_at 刷新为当前时间 */
    private fun touchSessionRow(id: String) {
    // Moves the session to the top of its pinned group in loadSessions, which orders by pinned and
    // then by updated_at descending.
    Store.db().write { d ->
        d.update("sessions", ContentValues().apply { put("updated_at", System.currentTimeMillis()) }, "id=?", arrayOf(id))
    }
    }

    /** 设置会话的置顶状态 */
    private fun setPinnedRow(pinned: Boolean, id: String) {
    // Pinned rows hold 1, so ORDER BY pinned DESC places them before unpinned ones.
    Store.db().write { d ->
        d.update("sessions", ContentValues().apply { put("pinned", if (pinned) 1 else 0) },
            "id=?", arrayOf(id))
    }
    }

    /** Cascade: a session's messages go with it. */
    private fun deleteSessionRow(id: String) {
        // Messages are deleted before the session row, inside the same write block.
        Store.db().write {
            it.delete("messages", "session_id=?", arrayOf(id))
            it.delete("sessions", "id=?", arrayOf(id))
        }
    }

    /** Idempotency check: whether an item with this external id was imported already. */
    private fun hasImportedRow(extId: String): Boolean {
    // Stays false unless the query returns a row.
    var exists = false
    Store.db().read {
        it.rawQuery(
            "SELECT 1 FROM import_log WHERE ext_id=? LIMIT 1", arrayOf(extId)
        ).use { c -> exists = c.moveToFirst() }
    }
    return exists
    }

    /**
     * CONFLICT_IGNORE keeps any conflicting existing row untouched, so marking the same item twice
     * neither throws nor overwrites the first imported_at.
     */
    private fun markImportedRow(extId: String, kind: String) {
        db().write { d ->
            d.insertWithOnConflict("import_log", null, ContentValues().apply {
                put("ext_id", extId); put("kind", kind); put("imported_at", System.currentTimeMillis())
            }, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    /**
     * created_at breaks ties between messages that share a sort_index.
     */
    private fun loadMessages(sessionId: String): List<Msg> {
    val out = mutableListOf<Msg>()
    db().read { d -> d.rawQuery("SELECT * FROM messages WHERE session_id=? ORDER BY sort_index ASC, created_at ASC", arrayOf(sessionId)).use { while (it.moveToNext()) out += it.toMsg() } }
    return out
    }

    private fun insertMessageRow(m: Msg) {
        // Replaces the whole row, including any cached reasoning translation held in the Msg.
        db().write { d -> d.insertWithOnConflict("messages", null, m.toValues(), SQLiteDatabase.CONFLICT_REPLACE) }
    }

    /** 一次写入消息的 content、reasoning 和输出 token 数 */
    private fun updateMessageContentRow(content: String, reasoning: String?, tokensOut: Int, id: String) {
        // Only content, reasoning and tokens_out change; every other column of the message keeps
        // its value.
        Store.db().write { d ->
            d.update("messages", ContentValues().apply {
                put("content", content); put("reasoning", reasoning.orEmpty()); put("tokens_out", tokensOut)
            }, "id=?", arrayOf(id))
        }
    }

    private fun insertMessagesRows(list: List<Msg>) {
        // An empty list returns before any write block is opened.
        if (list.isEmpty()) return
        // Each message is an independent replace, so duplicate ids within the list leave the last
        // one stored.
        db().write { d -> list.forEach { d.insertWithOnConflict("messages", null, it.toValues(), SQLiteDatabase.CONFLICT_REPLACE) } }
    }

    /** 把 reasoning 的译文缓存进 messages.reasoning_translated */
    private fun updateMessageTranslationRow(text: String, id: String) {
    // Changes only the cached translation; the original reasoning column stays as it was.
    Store.db().write { d ->
        d.update("messages", ContentValues().apply { put("reasoning_translated", text) }, "id=?", arrayOf(id))
    }
    }

    private fun deleteMessageRow(id: String) {
        // Recall backups for this message are not removed here.
        Store.db().write { it.delete("messages", "id=?", arrayOf(id)) }
    }

    /** Drop a message and everything after it in the same session. */
    private fun deleteMessagesFromRow(sessionId: String, sortIndex: Long) {
        // The comparison uses sort_index, not created_at, so which messages count as after depends
        // on the stored ordering index.
        Store.db().write {
            it.delete(
                "messages", "session_id=? AND sort_index>=?",
                arrayOf(sessionId, sortIndex.toString()),
            )
        }
    }

    private fun countMessages(sessionId: String): Int {
        // Stays 0 if the cursor yields no row.
        var n = 0
        db().read { d ->
            d.rawQuery("SELECT COUNT(*) FROM messages WHERE session_id=?", arrayOf(sessionId)).use { if (it.moveToFirst()) n = it.getInt(0) }
        }
        return n
    }

    private fun loadRecallBackupIds(sessionId: String): Set<String> {
    // DISTINCT plus a set gives one entry per message, however many backups that message has.
    val ids = HashSet<String>()
    db().read { d ->
        d.rawQuery("SELECT DISTINCT msg_id FROM recall_backup WHERE session_id=?", arrayOf(sessionId))
            .use { while (it.moveToNext()) ids += it.str("msg_id") }
    }
    return ids
    }

    private fun loadRecallBackup(msgId: String): RecallBackup? {
    // Stays null when the message has no backup.
    var rb: RecallBackup? = null
    db().read { d -> d.rawQuery("SELECT * FROM recall_backup WHERE msg_id=? ORDER BY backup_at DESC LIMIT 1", arrayOf(msgId)).use { if (it.moveToFirst()) rb = it.toRecallBackup() } }
    return rb
    }

    private fun recallMessageRow(msg: Msg, maxBackups: Int) {
    // One timestamp for this recall, stored as backup_at and used below to find the oldest
    // backups.
    val now = System.currentTimeMillis()
    db().write { d ->
        d.insertWithOnConflict("recall_backup", null, ContentValues().apply {
            // Each backup gets a fresh id, so repeated recalls of the same message add rows
            // instead of replacing one.
            put("id", Ids.new("rb")); put("session_id", msg.sessionId); put("msg_id", msg.id)
            put("role", msg.role); put("content", msg.content); put("created_at", msg.createdAt); put("backup_at", now)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // The original text now exists only in the backup row just written; restoreMessage puts it
        // back.
        d.update("messages", ContentValues().apply { put("content", "该消息已撤回") }, "id=?", arrayOf(msg.id))
        // A negative limit becomes 0, which deletes every backup, including the one just added.
        val keep = maxBackups.coerceAtLeast(0)
        // The count covers backups from all sessions, so the limit applies globally, not per
        // session or per message.
        val total = d.rawQuery("SELECT COUNT(*) FROM recall_backup", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        if (total > keep) {
            // Example: maxBackups 3 and 5 rows gives exceed 2, so the two rows with the earliest
            // backup_at go. rowid breaks ties between equal timestamps.
            val exceed = total - keep
            d.execSQL(
                "DELETE FROM recall_backup WHERE id IN (SELECT id FROM recall_backup ORDER BY backup_at ASC, rowid ASC LIMIT ?)",
                arrayOf(exceed.toString())
            )
        }
    }
    }

    /** 恢复被撤回消息的内容，并删除对应的撤回备份 */
    private fun restoreMessageRow(content: String, msgId: String) {
    // Content is written back first, then every backup of that message is deleted, so the message
    // no longer appears in recallBackupIds.
    Store.db().write { d ->
        d.update("messages", ContentValues().apply { put("content", content) }, "id=?", arrayOf(msgId)); d.delete("recall_backup", "msg_id=?", arrayOf(msgId))
    }
    }

    private fun loadMemories(scope: String, sessionId: String?): ArrayList<Memory> {
        val out = ArrayList<Memory>()
        // Any scope other than "session" runs the global query.
        db().read { d ->
            val sql = if (scope == "session") "SELECT * FROM memories WHERE scope='session' AND session_id=? ORDER BY updated_at DESC"
            else "SELECT * FROM memories WHERE scope='global' ORDER BY updated_at DESC"
            // A null sessionId is bound as an empty string, so the query then matches only session
            // memories stored with an empty session_id.
            d.rawQuery(sql, if (scope == "session") arrayOf(sessionId ?: "") else null).use { c -> while (c.moveToNext()) out.add(c.toMemory()) }
        }
        return out
    }

    private fun saveMemory(m: Memory): String {
    // This is the inserted id by default; the lambda swaps it for an existing row's id when a
    // match is found.
    var id = m.id
    Store.db().write { d ->
        val hit = ArrayList<Memory>()
        // Only session-scoped memories are matched by session id; others use an empty one.
        val sessionId = if (m.scope == "session") m.sessionId ?: "" else ""
        // The lookup binds an empty string for non-session scopes, so global memories are matched
        // by title alone.
        d.rawQuery("SELECT * FROM memories WHERE scope=? AND session_id=? AND title=? LIMIT 1", arrayOf(m.scope, sessionId, m.title)).use { c -> while (c.moveToNext()) hit.add(c.toMemory()) }
        // An existing memory with the same scope, session and title keeps its id and is updated in place.
        if (hit.isNotEmpty()) {
            id = hit[0].id
            // Only content, kind and updated_at change, so the stored title, source and created_at
            // of the existing row are kept.
            d.update("memories", ContentValues().apply { put("content", m.content); put("kind", m.kind); put("updated_at", System.currentTimeMillis()) }, "id=?", arrayOf(id))
        } else d.insertWithOnConflict("memories", null, m.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }
    // The caller should keep this id, since it may differ from m.id.
    return id
    }

    /** 按 id 覆盖更新一条记忆 */
    private fun updateMemoryRow(m: Memory) {
    Store.db().write { d -> d.update("memories", m.toValues(), "id=?", arrayOf(m.id)) }
    }

    private fun deleteMemoryRow(id: String) {
        Store.db().write { it.delete("memories", "id=?", arrayOf(id)) }
    }

    private fun loadProviders(): List<Provider> {
    val out = mutableListOf<Provider>()
    // A lower priority value comes first.
    db().read { d -> d.rawQuery("SELECT * FROM providers ORDER BY priority ASC", null).use { while (it.moveToNext()) out += it.toProvider() } }
    return out
    }

    private fun saveProvider(p: Provider) {
    Store.db().write { d ->
        d.insertWithOnConflict("providers", null, ContentValues().apply {
            put("id", p.id); put("name", p.name); put("base_url", p.baseUrl); put("kind", p.kind)
            // Each key is sealed on its own and empty sealed results are dropped, so the stored
            // JSON array can hold fewer entries than p.keys.
            put("keys_json", JSONArray(p.keys.map { Vault.seal(it) }.filter { it.isNotEmpty() }).toString())
            put("enabled", if (p.enabled) 1 else 0); put("priority", p.priority)
            // The whole row is replaced, so all columns, including both model fields, come from p.
            put("novel_model", p.novelModel); put("tavern_model", p.tavernModel)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
    }

    /**
     * 把库里原文存的敏感 key 重封装进 Vault，返回重封条数。
     * 已迁移过（Vault.migrationDone()）时直接返回 0。
     */
    private suspend fun resealPlaintextKeysRows(): Int = withContext(Dispatchers.IO) {
    // After migrationDone reports true, no provider rows are scanned and the count is 0.
    if (Vault.migrationDone()) return@withContext 0 // 已迁过→不重扫
    var total = 0
    // total is set inside the write block; the extension below counts through an IntRef that
    // ResealPlaintextKeysBlock increments and then reads back.
    Store.db().write { d ->
        total = d.resealPlaintextKeysWriter(this)
    }
    // withContext returns this value as the number of keys resealed.
    total
    }

    /** 用 [ResealPlaintextKeysBlock] 重封一遍，返回重封条数。 */
    private fun SQLiteDatabase.resealPlaintextKeysWriter(scope: CoroutineScope): Int =
        Ref.IntRef().also { ResealPlaintextKeysBlock(scope, it).invoke(this) }.element

    private fun deleteProviderRow(id: String) {
        // Removes only the provider row.
        Store.db().write { it.delete("providers", "id=?", arrayOf(id)) }
    }

    private fun logUsageRow(u: UsageRow) {
        db().write { d ->
            d.insertWithOnConflict("usage_log", null, ContentValues().apply {
                // u.id is the key for CONFLICT_REPLACE, so logging the same id twice keeps only
                // the later row.
                put("id", u.id); put("session_id", u.sessionId); put("model", u.model); put("prompt_tokens", u.promptTokens)
                put("completion_tokens", u.completionTokens); put("cache_tokens", u.cacheTokens); put("channel", u.channel)
                // cost is stored as given; no pricing is worked out here.
                put("cost", u.cost); put("created_at", u.createdAt)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /** 用量记录（按创建时间倒序）。 */
    private fun loadUsage(): ArrayList<UsageRow> {
        // Newest usage first, by created_at.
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
        // Integer and real columns are read straight from the cursor, with no default for missing
        // values.
        return rows
    }

    private fun saveCharacter(c: CharacterCard) {
    Store.db().write { d ->
        d.insertWithOnConflict("characters", null, ContentValues().apply {
            // CONFLICT_REPLACE overwrites the stored character that has the same id.
            put("id", c.id); put("name", c.name); put("emoji", c.emoji); put("description", c.description)
            put("personality", c.personality); put("scenario", c.scenario)
            // world_id is written even when it is null, which clears any earlier link to a world.
            put("greeting", c.greeting); put("world_id", c.worldId); put("created_at", c.createdAt)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
    }

    /** 世界书列表（按创建时间倒序）。 */
    private fun loadWorlds(): ArrayList<WorldBook> {
        // Newest world first, by created_at.
        val list = ArrayList<WorldBook>()
        db().read { db ->
            db.rawQuery("SELECT * FROM worlds ORDER BY created_at DESC", null).use { c ->
                while (c.moveToNext()) list += WorldBook(c.str("id"), c.str("name"), c.str("description"), c.getLong(c.getColumnIndexOrThrow("created_at")))
            }
        }
        return list
    }

    private fun saveWorld(w: WorldBook) {
    Store.db().write { d ->
        d.insertWithOnConflict("worlds", null, ContentValues().apply {
            // Replacing a world row leaves its entries in world_entries untouched.
            put("id", w.id); put("name", w.name); put("description", w.description); put("created_at", w.createdAt)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
    }

    private fun deleteWorldRow(id: String) {
        // Entries are deleted before the world itself. Characters whose world_id points here keep
        // that value.
        Store.db().write {
            it.delete("world_entries", "world_id=?", arrayOf(id))
            it.delete("worlds", "id=?", arrayOf(id))
        }
    }

    /** 某世界书的条目（按优先级倒序）。 */
    private fun loadWorldEntries(worldId: String): ArrayList<WorldEntry> {
        // Entries with a higher priority come first.
        val list = ArrayList<WorldEntry>()
        db().read { db ->
            db.rawQuery("SELECT * FROM world_entries WHERE world_id=? ORDER BY priority DESC", arrayOf(worldId)).use { c ->
                while (c.moveToNext()) list += WorldEntry(c.str("id"), c.str("world_id"), c.str("keys"), c.str("content"), c.getInt(c.getColumnIndexOrThrow("enabled")) == 1, c.getInt(c.getColumnIndexOrThrow("priority")))
            }
        }
        // enabled is true only when the stored value is exactly 1.
        return list
    }

    private fun saveWorldEntry(e: WorldEntry) {
    Store.db().write { d ->
        d.insertWithOnConflict("world_entries", null, ContentValues().apply {
            put("id", e.id); put("world_id", e.worldId); put("keys", e.keys); put("content", e.content)
            // The boolean is stored as 1 or 0, which matches the == 1 check used when reading.
            put("enabled", if (e.enabled) 1 else 0); put("priority", e.priority)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
    }

    private fun deleteWorldEntryRow(id: String) {
        // Removes one entry; the world and its other entries stay.
        Store.db().write { it.delete("world_entries", "id=?", arrayOf(id)) }
    }

    private fun readKv(key: String): String? {
        // Stays null for a missing key, and also when the stored value is NULL.
        var v: String? = null
        db().read { d ->
            d.rawQuery("SELECT v FROM kv WHERE k=?", arrayOf(key)).use { if (it.moveToFirst()) v = it.getString(0) }
        }
        return v
    }

    private fun writeKv(key: String, value: String) {
        // The key is the conflict target, so a key holds only its latest value.
        db().write { d ->
            d.insertWithOnConflict("kv", null, ContentValues().apply { put("k", key); put("v", value) }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /** 清空消息、会话、记忆、用量与导入日志。 */
    private fun wipeContentRows() {
        // Characters, worlds, providers, recall backups and the kv table, which holds settings and
        // pricing, all survive.
        db().write { db ->
            db.execSQL("DELETE FROM messages")
            db.execSQL("DELETE FROM sessions")
            db.execSQL("DELETE FROM memories")
            db.execSQL("DELETE FROM usage_log")
            db.execSQL("DELETE FROM import_log")
        }
    }
}

// ════════════ 行 ↔ 数据类 ════════════

internal fun Cursor.str(col: String): String = getString(getColumnIndexOrThrow(col)) ?: ""
/**
 * Unlike str, a NULL value comes back as null instead of an empty string.
 */
internal fun Cursor.strOrNull(col: String): String? = getString(getColumnIndexOrThrow(col))
/**
 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such column.
 */
private fun Cursor.long(col: String): Long = getLong(getColumnIndexOrThrow(col))
private fun Cursor.int(col: String): Int = getInt(getColumnIndexOrThrow(col))

/**
 * Expects a cnt column, which only the two session queries add through their COUNT subquery.
 */
internal fun Cursor.toSession(): Session = Session(
    str("id"), str("title"), str("mode"), str("model"), str("provider_id"), long("created_at"), long("updated_at"),
    str("source"), strOrNull("ext_id"), int("pinned") == 1, int("archived") == 1, int("cnt"),
)

/**
 * Text columns that are NULL come back as empty strings, so reasoning and reasoning_translated are
 * never null here.
 */
internal fun Cursor.toMsg(): Msg = Msg(
    str("id"), str("session_id"), str("role"), str("content"), str("reasoning"), long("created_at"), str("model"),
    int("tokens_in"), int("tokens_out"), str("source"), long("sort_index"), str("reasoning_translated"), long("reasoning_ms"),
)

/**
 * Global memories are stored with an empty session_id, so they come back as an empty string, not
 * null.
 */
internal fun Cursor.toMemory(): Memory = Memory(
    str("id"), str("scope"), strOrNull("session_id"), str("kind"), str("title"), str("content"),
    long("created_at"), long("updated_at"), str("source"),
)

/** 读出时解封密钥；解不开的丢掉。 */
internal fun Cursor.toProvider(): Provider {
    // A blank or malformed keys_json gives an empty array instead of throwing.
    val arr = runCatching { JSONArray(str("keys_json").ifBlank { "[]" }) }.getOrElse { JSONArray() }
    // Keys that Vault.open returns as null, or that decode to blank text, are dropped, so the
    // provider can end up with fewer keys than were stored.
    return Provider(
        str("id"), str("name"), str("base_url"), str("kind"),
        (0 until arr.length()).mapNotNull { Vault.open(arr.optString(it)) }.filter { it.isNotBlank() },
        int("enabled") == 1, int("priority"), str("novel_model"), str("tavern_model"),
    )
}

/**
 * Every text column goes through str, so NULL values come back as empty strings.
 */
internal fun Cursor.toRecallBackup(): RecallBackup = RecallBackup(
    str("id"), str("session_id"), str("msg_id"), str("role"), str("content"), long("created_at"), long("backup_at"),
)

/**
 * Writes every column that toMsg reads back, except nothing derived, so a replace keeps the full
 * message.
 */
internal fun Msg.toValues(): ContentValues = ContentValues().apply {
    put("id", id); put("session_id", sessionId); put("role", role); put("content", content)
    put("reasoning", reasoning); put("reasoning_translated", reasoningTranslated); put("reasoning_ms", reasoningMs)
    put("created_at", createdAt); put("model", model); put("tokens_in", tokensIn); put("tokens_out", tokensOut)
    put("source", source); put("sort_index", sortIndex)
}

/**
 * pinned and archived are stored as 1 or 0, and toSession reads them back with == 1.
 */
internal fun Session.toValues(): ContentValues = ContentValues().apply {
    put("id", id); put("title", title); put("mode", mode); put("model", model); put("provider_id", providerId)
    put("created_at", createdAt); put("updated_at", updatedAt); put("source", source); put("ext_id", extId)
    put("pinned", if (pinned) 1 else 0); put("archived", if (archived) 1 else 0)
}

/** 全局记忆的 session_id 存空串，与 upsert 的同名查重一致。 */
internal fun Memory.toValues(): ContentValues = ContentValues().apply {
    // A null sessionId is written as an empty string, so a global memory's session_id column is
    // never NULL.
    put("id", id); put("scope", scope); put("session_id", sessionId ?: ""); put("kind", kind); put("title", title)
    put("content", content); put("created_at", createdAt); put("updated_at", updatedAt); put("source", source)
}
