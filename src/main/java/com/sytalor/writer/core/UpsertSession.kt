package com.sytalor.writer.core

import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun upsertSession(s: Session): Unit = withContext(Dispatchers.IO) {
    // A session with an existing key is replaced in full, not merged.
    Store.db().write { d ->
        d.insertWithOnConflict("sessions", null, s.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }
}
