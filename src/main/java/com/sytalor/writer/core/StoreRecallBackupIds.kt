package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Store.recallBackupIds(sessionId: String): Set<String> = withContext(Dispatchers.IO) {
    val ids = HashSet<String>()
    // DISTINCT gives one id per message even if it has several backups.
    db().read { d ->
        d.rawQuery("SELECT DISTINCT msg_id FROM recall_backup WHERE session_id=?", arrayOf(sessionId))
            .use { while (it.moveToNext()) ids += it.str("msg_id") }
    }
    ids
}
