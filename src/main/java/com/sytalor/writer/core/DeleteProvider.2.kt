package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only the provider row is removed; no other table is touched here.
 */
suspend fun deleteProvider(id: String): Unit =
    withContext(Dispatchers.IO) { Store.db().write { it.delete("providers", "id=?", arrayOf(id)) } }
