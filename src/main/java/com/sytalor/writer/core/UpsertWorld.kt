package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun upsertWorld(w: WorldBook): Unit = withContext(Dispatchers.IO) {
    // On a key conflict the stored world is replaced entirely, so created_at is taken from w.
    Store.db().write { d ->
        d.insertWithOnConflict("worlds", null, ContentValues().apply {
            put("id", w.id); put("name", w.name); put("description", w.description); put("created_at", w.createdAt)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
