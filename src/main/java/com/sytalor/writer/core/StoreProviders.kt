package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Store.providers(): List<Provider> = withContext(Dispatchers.IO) {
    val out = mutableListOf<Provider>()
    // A lower priority value comes first.
    db().read { d -> d.rawQuery("SELECT * FROM providers ORDER BY priority ASC", null).use { while (it.moveToNext()) out += it.toProvider() } }
    out
}
