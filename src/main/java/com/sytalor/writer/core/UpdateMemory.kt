package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 按 id 覆盖更新一条记忆 */
suspend fun updateMemory(m: Memory): Unit = withContext(Dispatchers.IO) {
    // Columns from toValues are overwritten; an unknown id changes no row.
    Store.db().write { d -> d.update("memories", m.toValues(), "id=?", arrayOf(m.id)) }
}
