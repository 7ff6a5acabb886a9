package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun upsertWorldEntry(e: WorldEntry): Unit = withContext(Dispatchers.IO) {
    Store.db().write { d ->
        d.insertWithOnConflict("world_entries", null, ContentValues().apply {
            put("id", e.id); put("world_id", e.worldId); put("keys", e.keys); put("content", e.content)
            // Booleans are stored as 1 or 0, and a key conflict replaces the whole existing entry.
            put("enabled", if (e.enabled) 1 else 0); put("priority", e.priority)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
