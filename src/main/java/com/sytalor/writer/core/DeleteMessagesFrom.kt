package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Drop a message and everything after it in the same session. */
suspend fun deleteMessagesFrom(sessionId: String, sortIndex: Long) {
    withContext(Dispatchers.IO) {
        Store.db().write {
            // The bound row is included (>=): with sortIndex 5, indexes 5, 6, 7 onward go.
            it.delete(
                "messages", "session_id=? AND sort_index>=?",
                arrayOf(sessionId, sortIndex.toString()),
            )
        }
    }
}
