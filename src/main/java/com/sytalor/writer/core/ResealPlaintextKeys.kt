package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 把库里原文存的敏感 key 重封装进 Vault，返回重封条数。
 * 已迁移过（Vault.migrationDone()）时直接返回 0。
 */
suspend fun resealPlaintextKeys(): Int = withContext(Dispatchers.IO) {
    // Once migration is marked done, the database is not scanned again and nothing is resealed.
    if (Vault.migrationDone()) return@withContext 0 // 已迁过→不重扫
    var total = 0
    // The count is copied out of the write lambda, since write's own result is not used.
    Store.db().write { d ->
        total = d.resealPlaintextKeysWriter(this)
    }
    total
}
