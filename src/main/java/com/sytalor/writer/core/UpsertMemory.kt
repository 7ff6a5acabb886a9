package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns the id actually stored: the existing row's id when scope, session and title match,
 * otherwise the memory's own id.
 */
suspend fun upsertMemory(m: Memory): String = withContext(Dispatchers.IO) {
    var id = m.id
    Store.db().write { d ->
        val hit = ArrayList<Memory>()
        // Only session-scoped memories are matched by session id; others use an empty one.
        val sessionId = if (m.scope == "session") m.sessionId ?: "" else ""
        d.rawQuery("SELECT * FROM memories WHERE scope=? AND session_id=? AND title=? LIMIT 1", arrayOf(m.scope, sessionId, m.title)).use { c -> while (c.moveToNext()) hit.add(c.toMemory()) }
        // An existing memory with the same scope, session and title keeps its id and is updated in place.
        if (hit.isNotEmpty()) {
            id = hit[0].id
            // Only content, kind and updated_at change; the matched row keeps its id and other
            // columns.
            d.update("memories", ContentValues().apply { put("content", m.content); put("kind", m.kind); put("updated_at", System.currentTimeMillis()) }, "id=?", arrayOf(id))
        } else d.insertWithOnConflict("memories", null, m.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }
    id
}
