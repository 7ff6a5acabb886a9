package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes a single entry by its own id; its world stays.
 */
suspend fun deleteWorldEntry(id: String): Unit =
    withContext(Dispatchers.IO) { Store.db().write { it.delete("world_entries", "id=?", arrayOf(id)) } }
