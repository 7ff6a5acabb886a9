/*
 * Distills long-term and session memories from recent chat. extract formats up to the last 12
 * messages as an author/assistant transcript and asks the model once, at low temperature, with the
 * memory instructions; parse turns the reply into Memory items. If the call throws or parsing
 * yields nothing, heuristic scans recent user messages for fixed trigger phrases instead. Each
 * resulting item gets one shared timestamp and is upserted into Store one at a time, and the full
 * list is returned even when individual writes fail.
 */
package com.sytalor.writer.domain

import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Store
import com.sytalor.writer.net.Api
import com.sytalor.writer.net.ApiMsg
import org.json.JSONArray
import org.json.JSONObject

// 分层记忆提炼引擎：从最近对话中自动提炼长期/会话级记忆。
object MemoryEngine {

    /**
     * Pipe-separated whitelist; parse splits it on "|" and maps any kind outside it to "other".
     */
    private const val KINDS = "character|world|style|plot|preference"

    // 传入最近对话原文，返回本轮提炼出的记忆（已逐条写入库）。
    // 注意：本函数内部做 IO（写库），在协程中调用。
    suspend fun extract(
        baseUrl: String,
        apiKey: String,
        model: String,
        sessionId: String,
        recent: List<Msg>
    ): List<Memory> {
        // Each message is cut to 1200 characters, and any role other than "user" is labelled as
        // the assistant.
        val convo = recent.takeLast(12).joinToString("\n") {
            val tag = if (it.role == "user") "作者：" else "助手："
            tag + it.content.take(1200)
        }
        // With no messages the transcript is blank, so the method returns before calling the API
        // or the heuristic.
        if (convo.isBlank()) return emptyList()
        val parsed = try {
            val raw = Api.once(
                baseUrl, apiKey, model,
                listOf(ApiMsg("system", Prompts.MEMORY_INSTRUCTIONS), ApiMsg("user", convo)),
                0.2, 800
            )
            parse(raw, sessionId)
        } catch (_: Exception) {
            emptyList()
        }
        // 模型未提炼出内容时启发式补充：捕获用户显式的「记住/设定」类表达
        val items = if (parsed.isEmpty()) heuristic(recent, sessionId) else parsed
        // parse and heuristic leave both timestamps at 0; they are filled here so every item from
        // one round shares the same time.
        val now = Ids.now()
        for (m in items) {
            try {
                Store.upsertMemory(m.copy(createdAt = now, updatedAt = now))
            } catch (_: Exception) { /* 单条失败不影响整体 */ }
        }
        return items
    }

    /**
     * The slice runs from the first '[' to the last ']', so prose around the array is tolerated:
     * "Result: [{...}] done" becomes "[{...}]". If there is no bracket pair, or the slice is not
     * valid JSON, the result is empty.
     */
    fun parse(raw: String, sessionId: String): List<Memory> {
        val s = raw.trim()
        val a = s.indexOf('[')
        val b = s.lastIndexOf(']')
        if (a < 0 || b <= a) return emptyList()
        val slice = s.substring(a, b + 1)
        val out = mutableListOf<Memory>()
        try {
            val arr = JSONArray(slice)
            for (i in 0 until arr.length()) {
                val o: JSONObject = arr.optJSONObject(i) ?: continue
                // Any scope other than "global" becomes "session", and only session memories carry
                // the sessionId.
                val scope = if (o.optString("scope", "session") == "global") "global" else "session"
                val kind = o.optString("kind", "other").let { if (KINDS.split("|").contains(it)) it else "other" }
                val title = o.optString("title", "").trim()
                val content = o.optString("content", "").trim()
                // Items missing a title or content are dropped; the rest are capped at 20 and 600
                // characters.
                if (title.isEmpty() || content.isEmpty()) continue
                out += Memory(
                    id = Ids.new("mem"),
                    scope = scope,
                    sessionId = if (scope == "session") sessionId else null,
                    kind = kind,
                    title = title.take(20),
                    content = content.take(600),
                    createdAt = 0L, updatedAt = 0L,
                    source = "auto"
                )
            }
        } catch (_: Exception) { /* 模型输出不是合法JSON就忽略 */ }
        return out
    }

    /**
     * Each of the last six user messages yields at most one global preference memory, because the
     * break stops at the first matching trigger.
     */
    fun heuristic(recent: List<Msg>, sessionId: String): List<Memory> {
        val out = mutableListOf<Memory>()
        val triggers = listOf("记住", "请记得", "设定是", "不许改", "必须保持", "以后都")
        for (m in recent.filter { it.role == "user" }.takeLast(6)) {
            for (t in triggers) {
                if (m.content.contains(t)) {
                    out += Memory(
                        id = Ids.new("mem"),
                        scope = "global",
                        sessionId = null,
                        kind = "preference",
                        title = m.content.take(12).replace("\n", " "),
                        content = m.content.take(400),
                        createdAt = 0, updatedAt = 0, source = "auto"
                    )
                    break
                }
            }
        }
        // take(4) keeps the first four matches, which are the oldest of the scanned messages.
        return out.take(4)
    }
}
