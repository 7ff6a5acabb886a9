package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Idempotency check: whether an item with this external id was imported already. */
suspend fun hasImported(extId: String): Boolean = withContext(Dispatchers.IO) {
    var exists = false
    Store.db().read {
        // LIMIT 1 stops at the first match; moveToFirst returns false when nothing matched.
        it.rawQuery(
            "SELECT 1 FROM import_log WHERE ext_id=? LIMIT 1", arrayOf(extId)
        ).use { c -> exists = c.moveToFirst() }
    }
    exists
}
