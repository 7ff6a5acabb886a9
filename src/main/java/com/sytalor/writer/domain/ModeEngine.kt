/*
 * Assembles the message list sent to the model. build chooses the tavern or novel system prompt
 * and may append a web-search note and a persona prompt. It then passes the result through
 * PolicyGuard.inject and adds user/assistant history, trimmed newest-first to a character budget.
 * memoriesText and worldText render memories and keyword-triggered world entries as "- " bullet
 * lines, and world entries reach only the tavern prompt.
 */
package com.sytalor.writer.domain

import com.sytalor.writer.core.CharacterCard
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.WorldEntry
import com.sytalor.writer.net.ApiMsg

// 按会话模式（小说 / roleplay）组装发给模型的消息。
// 把记忆、世界书、策略、约束拼进 system，并自动裁剪历史以控制上下文大小。
object ModeEngine {

    /**
     * The total counts the system text plus kept history; each message is first truncated to
     * PER_MSG_LIMIT before it is counted.
     */
    private const val CHAR_BUDGET = 60000
    private const val PER_MSG_LIMIT = 12000

    fun memoriesText(list: List<Memory>): String {
        if (list.isEmpty()) return ""
        val sb = StringBuilder()
        for (m in list) sb.append("- ").append(m.title).append("：").append(m.content).append("\n")
        return sb.toString().trim()
    }

    // 世界书触发：关键词命中才注入；没有关键词的条目总是注入（本地确定性匹配）
    fun worldText(entries: List<WorldEntry>, recentText: String): String {
        if (entries.isEmpty()) return ""
        // Disabled entries are dropped. Keys split on ASCII or full-width commas and match
        // case-insensitively, so "dragon，castle" fires on text containing "Dragon".
        val hit = entries.filter { it.enabled }.filter { e ->
            val keys = e.keys.split(",", "，").map { k -> k.trim() }.filter { k -> k.isNotEmpty() }
            keys.isEmpty() || keys.any { k -> recentText.contains(k, true) }
        }
        if (hit.isEmpty()) return ""
        // Highest priority comes first, and at most eight entries are injected.
        val ordered = hit.sortedByDescending { it.priority }.take(8)
        val sb = StringBuilder()
        for (e in ordered) sb.append("- ").append(e.content).append("\n")
        return sb.toString().trim()
    }

    // 返回 [system] + 修剪后的历史
    fun build(
        session: Session,
        history: List<Msg>,
        globalMemories: List<Memory>,
        sessionMemories: List<Memory>,
        character: CharacterCard?,
        entries: List<WorldEntry>,
        settings: Settings,
        extra: String = "",
        webSearchOn: Boolean = false,
        personaPrompt: String = ""
    ): List<ApiMsg> {
        // Global memories are listed before session ones, and blank-content memories are skipped.
        val mem = memoriesText((globalMemories + sessionMemories).filter { it.content.isNotBlank() })
        // takeLast(4000) keeps the end of the joined text, so with long messages the newest lines
        // stay inside keyword matching.
        val recentText = history.takeLast(6).joinToString("\n") { m: Msg -> m.content }.takeLast(4000)
        // Only mode "tavern" uses the character card, falling back to the session title for the
        // name; every other mode takes the novel prompt, which has no world entries.
        val systemStr = if (session.mode == "tavern") {
            val name = character?.name ?: session.title
            val desc = character?.description ?: ""
            val pers = character?.personality ?: ""
            val sc = character?.scenario ?: ""
            Prompts.tavernSystem(name, desc, pers, sc, worldText(entries, recentText), mem, extra)
        } else {
            Prompts.novelSystem(session.title, mem, extra)
        }
        val withSearch = if (webSearchOn) systemStr + "\n\n[联网搜索已开启] 你可以访问互联网获取最新信息；回答涉及时效性的内容时请主动检索并在答案中标明来源。" else systemStr
        val withPersona = if (personaPrompt.isNotBlank()) withSearch + "\n\n" + personaPrompt else withSearch
        val guarded = PolicyGuard.inject(withPersona)
        val list = ArrayList<ApiMsg>()
        list.add(ApiMsg("system", guarded))
        // 历史按字符预算裁剪（从最新往前保留）
        val hist = history.takeLast(maxOf(4, settings.historyTurns))
        // The budget counts withPersona, so text added by PolicyGuard.inject is not counted.
        var used = withPersona.length
        val keep = ArrayList<ApiMsg>()
        // The walk goes newest to oldest, and roles other than user/assistant are skipped without
        // using budget. The first message that would overflow ends the loop, so older, shorter
        // messages are dropped too. For example, with used=50000, an 8000-character message brings
        // it to 58000, and a following 3000-character one would reach 61000, so the loop stops.
        for (m in hist.asReversed()) {
            if (m.role != "user" && m.role != "assistant") continue
            val text = if (m.content.length > PER_MSG_LIMIT) m.content.substring(0, PER_MSG_LIMIT) else m.content
            if (used + text.length > CHAR_BUDGET) break
            keep.add(ApiMsg(m.role, text))
            used += text.length
        }
        // This restores chronological order after the reversed walk.
        keep.reverse()
        list.addAll(keep)
        return list
    }

    // roleplay 首屏用：角色开场白（若有）
    fun greetingOf(character: CharacterCard?): String {
        // A missing character yields an empty greeting.
        if (character == null) return ""
        return character.greeting
    }
}
