package com.sytalor.writer.feature.core

/**
 * 文本度量：token 粗估与按 token 预算装箱（世界书预算裁剪用）。
 */
object TextMetrics {

    /** 待装箱的一段文本：[order] 为插入顺序，[priority] 越大越先保留。 */
    data class PackedItem(val id: String, val text: String, val order: Int, val priority: Int)

    /** token 粗估：非 ASCII（中日韩等）每字记 1，ASCII 每 4 字记 1（向上取整）。 */
    private fun estimateTokens(text: String): Int {
        val wide = text.count { it.code >= 128 }
        return wide + (text.length - wide + 3) / 4
    }

    /**
     * 在 [budget] token 内装箱：按 priority 降序、同级按 order 升序逐个放入，放不下的跳过
     * （其后更短的仍可放入）。返回保留的条目，保持输入顺序。
     */
    fun pack(items: List<PackedItem>, budget: Int): List<PackedItem> {
        var used = 0
        val keep = HashSet<Int>()
        for (i in items.indices.sortedWith(compareByDescending<Int> { items[it].priority }.thenBy { items[it].order })) {
            val t = estimateTokens(items[i].text)
            if (used + t <= budget) { used += t; keep += i }
        }
        return items.filterIndexed { i, _ -> i in keep }
    }
}
