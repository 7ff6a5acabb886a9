package com.sytalor.writer.core

import android.content.ContentValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 恢复被撤回消息的内容，并删除对应的撤回备份 */
suspend fun restoreMessage(content: String, msgId: String): Unit = withContext(Dispatchers.IO) {
    // The backup row is deleted in the same write call that copies its content back.
    Store.db().write { d ->
        d.update("messages", ContentValues().apply { put("content", content) }, "id=?", arrayOf(msgId)); d.delete("recall_backup", "msg_id=?", arrayOf(msgId))
    }
}
