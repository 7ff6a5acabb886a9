/*
 * Returns a lambda that writes one message into messages, replacing any conflicting row.
 */
package com.sytalor.writer.core

import android.database.sqlite.SQLiteDatabase

fun insertMessageWriter(m: Msg): (SQLiteDatabase) -> Unit = {
    it.insertWithOnConflict("messages", null, m.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
}
