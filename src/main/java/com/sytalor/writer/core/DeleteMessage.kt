package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteMessage(id: String) {
    withContext(Dispatchers.IO) {
        // Only this one row is removed; later messages in the session stay.
        Store.db().write { it.delete("messages", "id=?", arrayOf(id)) }
    }
}
