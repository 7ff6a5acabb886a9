package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Store.recallMessage(msg: Msg, maxBackups: Int) = withContext(Dispatchers.IO) {
    val now = System.currentTimeMillis()
    // The backup is written before the content is overwritten, so the original text survives.
    db().write { d ->
        d.insertWithOnConflict("recall_backup", null, ContentValues().apply {
            put("id", Ids.new("rb")); put("session_id", msg.sessionId); put("msg_id", msg.id)
            put("role", msg.role); put("content", msg.content); put("created_at", msg.createdAt); put("backup_at", now)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        d.update("messages", ContentValues().apply { put("content", "该消息已撤回") }, "id=?", arrayOf(msg.id))
        // A negative limit counts as zero, which deletes every backup, including the one just
        // written.
        val keep = maxBackups.coerceAtLeast(0)
        // The count covers every session, so the limit applies to the whole table.
        val total = d.rawQuery("SELECT COUNT(*) FROM recall_backup", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        if (total > keep) {
            // For example, 12 rows with keep 10 deletes the 2 oldest. rowid breaks backup_at ties.
            val exceed = total - keep
            d.execSQL(
                "DELETE FROM recall_backup WHERE id IN (SELECT id FROM recall_backup ORDER BY backup_at ASC, rowid ASC LIMIT ?)",
                arrayOf(exceed.toString())
            )
        }
    }
}
