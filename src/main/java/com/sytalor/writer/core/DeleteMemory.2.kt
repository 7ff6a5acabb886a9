package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteMemory(id: String) {
    withContext(Dispatchers.IO) {
        // Deleting an id that matches no row removes nothing and raises no error.
        Store.db().write { it.delete("memories", "id=?", arrayOf(id)) }
    }
}
