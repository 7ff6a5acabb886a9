package com.sytalor.writer.core

import android.content.ContentValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 设置会话的置顶状态 */
suspend fun setPinned(pinned: Boolean, id: String): Unit = withContext(Dispatchers.IO) {
    // Stored as 1 or 0, so pinned DESC lists pinned sessions first.
    Store.db().write { d ->
        d.update("sessions", ContentValues().apply { put("pinned", if (pinned) 1 else 0) },
            "id=?", arrayOf(id))
    }
}
