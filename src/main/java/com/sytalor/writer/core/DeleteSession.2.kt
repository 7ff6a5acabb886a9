package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cascade: a session's messages go with it. */
suspend fun deleteSession(id: String) {
    withContext(Dispatchers.IO) {
        Store.db().write {
            // Messages are deleted before their session, in the same write block, so none outlive
            // it.
            it.delete("messages", "session_id=?", arrayOf(id))
            it.delete("sessions", "id=?", arrayOf(id))
        }
    }
}
