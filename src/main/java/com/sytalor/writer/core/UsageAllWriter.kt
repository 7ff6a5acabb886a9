/*
 * Reads every usage_log row, newest first, and appends each as a UsageRow to the list given at
 * construction when invoked with an open database.
 */
package com.sytalor.writer.core

import android.database.sqlite.SQLiteDatabase

/**
 * Rows are appended without clearing, so repeated calls add duplicates to the same list.
 */
private class UsageAllWriter(private val out: ArrayList<UsageRow>) : (SQLiteDatabase) -> Unit {
    override fun invoke(d: SQLiteDatabase) {
        // use closes the cursor even if a getColumnIndexOrThrow lookup throws on a missing column.
        d.rawQuery("SELECT * FROM usage_log ORDER BY created_at DESC", null).use { c ->
            while (c.moveToNext()) out.add(
                UsageRow(c.str("id"), c.str("session_id"), c.str("model"), c.getInt(c.getColumnIndexOrThrow("prompt_tokens")),
                    c.getInt(c.getColumnIndexOrThrow("completion_tokens")), c.getInt(c.getColumnIndexOrThrow("cache_tokens")),
                    c.str("channel"), c.getDouble(c.getColumnIndexOrThrow("cost")), c.getLong(c.getColumnIndexOrThrow("created_at")))
            )
        }
    }
}
