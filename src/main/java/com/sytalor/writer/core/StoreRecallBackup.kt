package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null when the message has no backup.
 */
suspend fun Store.recallBackup(msgId: String): RecallBackup? = withContext(Dispatchers.IO) {
    var rb: RecallBackup? = null
    // Only the most recent backup is returned when a message was recalled more than once.
    db().read { d -> d.rawQuery("SELECT * FROM recall_backup WHERE msg_id=? ORDER BY backup_at DESC LIMIT 1", arrayOf(msgId)).use { if (it.moveToFirst()) rb = it.toRecallBackup() } }
    rb
}
