package com.sytalor.writer.core

import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 加载会话（可选含已归档）：置顶优先，其后按更新时间新→旧；附消息数 */
suspend fun sessions(includeArchived: Boolean): ArrayList<Session> = withContext(Dispatchers.IO) {
    // Without includeArchived only archived=0 rows appear; the count subquery gives 0 for sessions
    // with no messages.
    ArrayList<Session>().also { out ->
        Store.db().read { d ->
            d.rawQuery("SELECT s.*, (SELECT COUNT(*) FROM messages m WHERE m.session_id=s.id) AS cnt FROM sessions s WHERE ${if (includeArchived) "1=1" else "archived=0"} " +
                "ORDER BY pinned DESC, updated_at DESC", null)
             .use { c -> while (c.moveToNext()) out.add(c.toSession()) }
        }
    }
}
