package com.sytalor.writer.core

import android.content.ContentValues

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Store.renameSession(id: String, title: String) = withContext(Dispatchers.IO) {
    // Touches no rows when the id does not exist.
    db().write { d -> d.update("sessions", ContentValues().apply { put("title", title) }, "id=?", arrayOf(id)) }
}
