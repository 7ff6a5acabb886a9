package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun upsertCharacter(c: CharacterCard): Unit = withContext(Dispatchers.IO) {
    // On a key conflict the old row is replaced whole, so every column, created_at included, comes
    // from this card.
    Store.db().write { d ->
        d.insertWithOnConflict("characters", null, ContentValues().apply {
            put("id", c.id); put("name", c.name); put("emoji", c.emoji); put("description", c.description)
            put("personality", c.personality); put("scenario", c.scenario)
            put("greeting", c.greeting); put("world_id", c.worldId); put("created_at", c.createdAt)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
