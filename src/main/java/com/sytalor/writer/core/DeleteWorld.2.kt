package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteWorld(id: String) {
    withContext(Dispatchers.IO) {
        Store.db().write {
            // Entries are removed before the world itself, so none remain without their world.
            it.delete("world_entries", "world_id=?", arrayOf(id))
            it.delete("worlds", "id=?", arrayOf(id))
        }
    }
}
