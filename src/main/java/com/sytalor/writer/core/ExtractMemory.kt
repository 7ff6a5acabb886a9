/*
 * Extracts memories from the session's recent messages and optionally refines the title, ignoring
 * any exception, then refreshes memories even after a failure.
 */
package com.sytalor.writer.core

import com.sytalor.writer.domain.MemoryEngine

/**
 * 记忆提炼 + 可选自动标题；出错时静默跳过，最后总会刷新记忆列表。
 */
suspend fun extractMemory(
    p: Provider, key: String, model: String, session: Session, recent: List<Msg>, autoTitle: Boolean,
) {
    try {
        MemoryEngine.extract(p.baseUrl, key, model, session.id, recent)
        // Skipped when extraction throws, because both calls share one try block.
        if (autoTitle) AppState.refineTitle(session, p.baseUrl, key, model)
    } catch (e: Exception) {
        // 提炼或标题失败不影响前台，忽略
    }
    AppState.refreshMemories()
}
