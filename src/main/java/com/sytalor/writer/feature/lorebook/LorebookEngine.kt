/*
 * Activates lorebook entries against recent chat text and builds prompt text for four injection
 * slots. It also converts books to and from world-info JSON and to and from the app's world and
 * persona entries. All activate overloads funnel into the list-based one. That overload matches
 * entries with matches and keyHit over one or more scan passes, and can feed hit content back into
 * the scan text. It then rolls probability, sorts by insertionOrder, trims to the token budget
 * with TextMetrics.pack, caps the entry count and buckets the content by position. The object
 * holds no state, and the probability roll is seeded from the entry and turnSalt, so equal inputs
 * give equal injections.
 */
package com.sytalor.writer.feature.lorebook

import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.core.WorldEntry
import com.sytalor.writer.feature.core.JNode
import com.sytalor.writer.feature.core.Json
import com.sytalor.writer.feature.core.TextMetrics

/**
 * Character Lorebook / Persona World 兼容引擎（对标 SillyTavern 世界书注入机制）。
 *
 * 设计要点：
 *  - 兼容入口：ST 世界书导入 ([fromJson])、导出 ([toJson])、Persona World Entry 双向适配。
 *  - 激活规则近似 ST：constant / 主关键词 / selective 次关键词 / probability / delay /
 *    递归扫描 (recursive_scanning) / token 预算 (token_budget)。
 *  - 注入槽位：BEFORE_CHAR / AFTER_CHAR / BEFORE_CHAT / AFTER_CHAT。
 *  - 预算裁剪复用 [TextMetrics.pack]。
 */
object LorebookEngine {

    // ───────── 数据模型（与 ST world-info 字段语义对齐） ─────────

    /** 注入槽位。 */
    enum class Position(val key: String, val label: String) {
        BEFORE_CHAR("before_char", "角色设定之前"),
        AFTER_CHAR("after_char", "角色设定之后"),
        BEFORE_CHAT("before_chat", "聊天记录之前"),
        AFTER_CHAT("after_chat", "聊天记录之后");

        companion object {
            /**
             * Trimming and lowercasing first means " Before_Char " resolves to BEFORE_CHAR.
             */
            fun of(key: String): Position {
                val k = key.trim().lowercase()
                // Exact keys match first, then these aliases and world-info's numeric codes (0 before
                // char, 1 after char, 2 / 3 author's note top / bottom); anything unknown falls back
                // to AFTER_CHAR.
                return values().firstOrNull { it.key == k } ?: when (k) {
                    "before", "0" -> BEFORE_CHAR
                    "an_top", "before_an", "2" -> BEFORE_CHAT
                    "an_bottom", "after_an", "3" -> AFTER_CHAT
                    else -> AFTER_CHAR
                }
            }
        }
    }

    /** 次关键词筛选逻辑（ST selectiveLogic 0..3）。 */
    enum class SelectiveLogic(val code: Int, val label: String) {
        /**
         * The codes are the integers that fromStEntry reads through of(Int) and toStEntry writes
         * back as selectiveLogic.
         */
        AND_ANY(0, "次级任一命中"),
        NOT_ALL(1, "次级未全命中"),
        NOT_ANY(2, "次级全不命中"),
        AND_ALL(3, "次级全部命中");

        companion object {
            /**
             * Any code outside 0..3 falls back to AND_ANY.
             */
            fun of(code: Int) = values().firstOrNull { it.code == code } ?: AND_ANY
            /**
             * The enum name is compared case-insensitively first, so "and_all" already matches
             * here; the when only adds the numeric strings, and anything else becomes AND_ANY.
             */
            fun of(name: String) = values().firstOrNull { it.name.equals(name.trim(), true) }
                ?: when (name.trim().lowercase()) {
                    "and_all", "3" -> AND_ALL
                    "not_any", "2" -> NOT_ANY
                    "not_all", "1" -> NOT_ALL
                    else -> AND_ANY
                }
        }
    }

    /**
     * Defaults equal the fallbacks fromStEntry uses for absent fields (order 100, priority 10,
     * probability 100, after_char), so a parsed entry with missing fields equals a
     * default-constructed one.
     */
    data class LoreEntry(
        val id: String = "",
        val comment: String = "",
        val keys: List<String> = emptyList(),          // primary_keys (OR)
        val secondaryKeys: List<String> = emptyList(), // 次关键词（受 selective/selectiveLogic 约束）
        val content: String = "",
        val enabled: Boolean = true,
        val constant: Boolean = false,
        val selective: Boolean = false,
        val selectiveLogic: SelectiveLogic = SelectiveLogic.AND_ANY,
        val caseSensitive: Boolean = false,
        val useRegex: Boolean = false,
        val insertionOrder: Int = 100,
        val priority: Int = 10,                        // 预算裁剪优先级
        val position: Position = Position.AFTER_CHAR,
        val probability: Int = 100,                    // 1..100，命中后二次掷骰
        val scanDepth: Int? = null,                    // 条目级扫描深度；未设置为 null
        val group: String = "",                        // 分组
        val sticky: Int = 0,                           // 粘性轮数
        val cooldown: Int = 0,                         // 冷却轮数
        val delay: Int = 0,                            // 启动延迟（turnSalt ≥ delay 才参与）
    ) {
        /**
         * Keys are trimmed and blanks dropped, so a key list of only blanks can never match unless
         * the entry is constant.
         */
        fun primary(): List<String> = keys.map { it.trim() }.filter { it.isNotEmpty() }
        fun secondary(): List<String> = secondaryKeys.map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * activate(book, ...) copies scanDepth, tokenBudget and recursive into Options when no options
     * are given; every other Options field keeps its default, such as maxPasses 2 and maxEntries
     * 24.
     */
    data class Lorebook(
        val name: String = "",
        val description: String = "",
        val scanDepth: Int = 4,        // 默认向前扫描最近 N 条消息
        val tokenBudget: Int = 1024,   // 世界书总 token 上限（经 TextMetrics 估算）
        val recursive: Boolean = false,
        val entries: List<LoreEntry> = emptyList(),
    )

    /** 一次命中的条目及其来源归因。 */
    data class Hit(val entry: LoreEntry, val reason: String)

    /** 激活结果：按槽位归属拼装 + 全部命中。 */
    data class Injection(
        val beforeChar: String = "",
        val afterChar: String = "",
        val beforeChat: String = "",
        val afterChat: String = "",
        val hits: List<Hit> = emptyList(),
        val droppedByBudget: Int = 0,
    ) {
        /**
         * Only the four slot strings are checked, so an injection can be empty while hits still
         * lists entries.
         */
        val isEmpty: Boolean
            get() = beforeChar.isEmpty() && afterChar.isEmpty() && beforeChat.isEmpty() && afterChat.isEmpty()

        /**
         * Non-empty slots are joined by newlines in fixed slot order, whatever the entries'
         * insertion order.
         */
        fun merged(): String = listOf(beforeChar, afterChar, beforeChat, afterChat)
            .filter { it.isNotEmpty() }.joinToString("\n")
    }

    /** 激活选项。 */
    data class Options(
        val scanDepth: Int = 4,
        val tokenBudget: Int = 1024,
        val recursive: Boolean = true,
        val maxPasses: Int = 2,
        val maxRecursiveChars: Int = 4000,
        /** 当前轮次序号（延迟/概率掷骰盐），默认 0。 */
        val turnSalt: Long = 0L,
        /** 命中条目数硬上限。 */
        val maxEntries: Int = 24,
        /** 是否启用概率掷骰（默认开）。 */
        val probabilityEnabled: Boolean = true,
    )

    // ───────── 激活引擎（纯函数） ─────────

    /**
     * 对 [scanText] 逐条判定是否激活。
     *
     * 常驻条目直接命中；否则主关键词需命中一个；若 [LoreEntry.selective] 且存在次关键词，
     * 再按 [LoreEntry.selectiveLogic] 约束。
     */
    fun matches(entry: LoreEntry, scanText: String): Boolean {
        /**
         * Disabled or blank-content entries never activate, even when constant.
         */
        if (!entry.enabled || entry.content.isBlank()) return false
        if (entry.constant) return true
        val primary = entry.primary()
        /**
         * An entry with no usable primary keys never matches by keyword.
         */
        if (primary.isEmpty()) return false
        /**
         * A single primary key hit is enough to pass this gate.
         */
        if (primary.none { keyHit(entry, it, scanText) }) return false

        val secondary = entry.secondary()
        /**
         * If selective is set but no secondary keys remain after trimming, the entry behaves as a
         * plain primary-key match.
         */
        if (entry.selective && secondary.isNotEmpty()) {
            val hitCount = secondary.count { keyHit(entry, it, scanText) }
            // With secondary keys [a, b, c] and two hits: AND_ANY true, AND_ALL false, NOT_ANY
            // false, NOT_ALL true.
            return when (entry.selectiveLogic) {
                SelectiveLogic.AND_ANY -> hitCount >= 1
                SelectiveLogic.AND_ALL -> hitCount == secondary.size
                SelectiveLogic.NOT_ANY -> hitCount == 0
                SelectiveLogic.NOT_ALL -> hitCount < secondary.size
            }
        }
        return true
    }

    fun keyHit(entry: LoreEntry, key: String, text: String): Boolean {
        // Empty scan text makes every keyword check fail, so only constant entries can activate on
        // empty input.
        if (key.isBlank() || text.isEmpty()) return false
        return if (entry.useRegex) {
            // The pattern is compiled on every call, and an invalid user regex counts as a miss
            // instead of throwing.
            try {
                Regex(key, if (entry.caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)).containsMatchIn(text)
            } catch (e: Exception) {
                false
            }
        } else if (key.all { it.code < 128 && (it.isLetterOrDigit() || it == ' ' || it == '-' || it == '_') }) {
            // ASCII-only keys: use word-boundary matching to avoid substring false positives
            val pattern = "(?<![A-Za-z0-9])" + Regex.escape(key) + "(?![A-Za-z0-9])"
            // With key "cat", "concatenate" misses, but "Cat-like" and "cat_food" hit when
            // case-insensitive, because only ASCII letters and digits block the boundary.
            try {
                Regex(pattern, if (entry.caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)).containsMatchIn(text)
            } catch (e: Exception) {
                // Reached only if building the escaped pattern fails; it falls back to plain
                // substring search.
                text.contains(key, ignoreCase = !entry.caseSensitive)
            }
        } else {
            // Non-ASCII keys or keys with other punctuation: word-boundary semantics don't apply;
            // use plain contains.
            text.contains(key, ignoreCase = !entry.caseSensitive)
        }
    }

    /** FNV-1a 64：固定实现，跨进程稳定。 */
    private fun fnv(s: String): Long {
        var h = -0x340d631b7bdddcdbL // FNV offset basis (0xcbf29ce484222325) as signed
        // Each UTF-16 char code is mixed in, not UTF-8 bytes, so non-ASCII text hashes differently
        // from a byte-wise FNV.
        for (ch in s) {
            // Long multiplication wraps on overflow, which gives the modulo-2^64 arithmetic the
            // hash needs.
            h = (h xor ch.code.toLong()) * 0x100000001b3L
        }
        return h
    }

    /**
     * 概率掷骰（FNV 扰动 turnSalt，跨调用确定性；与 Random/Date 无关）：
     * percent ≥ 100 恒中；≤ 0 恒不中。
     */
    fun roll(entry: LoreEntry, turnSalt: Long): Boolean {
        // These guards matter for entries built directly, since only fromStEntry clamps
        // probability into 1..100.
        if (entry.probability >= 100) return true
        if (entry.probability <= 0) return false
        // The seed depends only on id (or comment) and turnSalt, so the same entry rolls the same
        // way for the same turn. Entries with empty id and comment share one seed.
        val seed = fnv("${entry.id.ifEmpty { entry.comment }}#$turnSalt")
        // The signed remainder can be negative; -37 becomes (-37 + 100) % 100 = 63, so pct always
        // lies in 0..99.
        val pct = (((seed % 100) + 100) % 100).toInt()
        // With probability 30, pct values 0..29 pass, which is 30 of the 100 buckets.
        return pct < entry.probability
    }

    /**
     * 主入口：自 [book] 激活条目（含递归扫描与 token 预算裁剪），按槽位拼装注入文本。
     */
    fun activate(
        book: Lorebook,
        recentText: String,
        opts: Options? = null,
    ): Injection = activate(book.entries, recentText, opts ?: Options(book.scanDepth, book.tokenBudget, book.recursive))

    /**
     * 主入口（列表重载）：自 [entries] 激活条目（含递归扫描与 token 预算裁剪），按槽位拼装注入文本。
     *
     * @param recentText 已拼好的最近消息文本
     */
    fun activate(
        entries: List<LoreEntry>,
        recentText: String,
        opts: Options = Options(),
    ): Injection {
        val hitMap = LinkedHashMap<String, Hit>() // 去重键：entry.id（无 id 用 comment，再无用内容前 24 字）
        var scan = recentText

        // At least one pass always runs. Pass 0 scans recentText; later passes also see the
        // content of entries that hit earlier.
        for (pass in 0 until opts.maxPasses.coerceAtLeast(1)) {
            var newHits = 0
            for (e in entries) {
                // This key expression is repeated when building pack items and when filtering kept
                // hits; all three must stay identical or kept entries won't line up with packed
                // ids.
                val key = e.id.ifEmpty { e.comment.ifEmpty { e.content.take(24) } }
                // Entries that hit in an earlier pass are skipped, and so is any later entry that
                // shares the same key.
                if (key in hitMap) continue
                // With delay 3, the entry is skipped for turnSalt 0, 1 and 2 and first joins at
                // turn 3; constant entries are delayed too.
                if (e.delay > 0 && opts.turnSalt < e.delay) continue // 启动延迟未到
                if (matches(e, scan)) {
                    val reason = if (e.constant) "常驻" else "关键词命中"
                    hitMap[key] = Hit(e, reason)
                    newHits++
                }
            }
            // 未开启递归或本轮无新增，直接结束
            if (!opts.recursive || newHits == 0) break
            // LinkedHashMap keeps insertion order, so the last newHits values are exactly the
            // entries added in this pass.
            scan = scan + "\n" + hitMap.values.toList().takeLast(newHits)
                .joinToString("\n") { it.entry.content }
            // Truncation keeps the head, so recentText takes precedence. If it alone reaches
            // maxRecursiveChars, appended entry content is cut off entirely.
            if (scan.length > opts.maxRecursiveChars) scan = scan.substring(0, opts.maxRecursiveChars)
        }

        // 概率掷骰（精确算法）：未通过即筛除
        val rolled = if (!opts.probabilityEnabled) hitMap.values else hitMap.values.filter { roll(it.entry, opts.turnSalt) }

        // 插入顺序升序（同序按 comment 稳定）
        val ordered = rolled.sortedWith(compareBy({ it.entry.insertionOrder }, { it.entry.comment }))
        // Items go to the packer in sorted order, carrying each entry's insertionOrder and
        // priority.
        val packItems = ordered.map {
            val k = it.entry.id.ifEmpty { it.entry.comment.ifEmpty { it.entry.content.take(24) } }
            TextMetrics.PackedItem(k, it.entry.content, it.entry.insertionOrder, it.entry.priority)
        }
        val packed = TextMetrics.pack(packItems, opts.tokenBudget)
        // Only ids returned by the packer survive; how it chooses among items is decided inside
        // TextMetrics.pack.
        val keepKeys = packed.map { it.id }.toSet()
        // 先按预算裁剪，再限制命中条目数上限
        val kept = ordered.filter { (it.entry.id.ifEmpty { it.entry.comment.ifEmpty { it.entry.content.take(24) } }) in keepKeys }
            .take(opts.maxEntries)

        // Each slot collects newline-terminated content; the trailing newline is removed by trim
        // when the Injection is built.
        val bc = StringBuilder(); val ac = StringBuilder()
        val bt = StringBuilder(); val at = StringBuilder()
        // kept follows the sorted order, so within each slot text appears by ascending
        // insertionOrder, then by comment.
        for (h in kept) {
            val content = h.entry.content.trim()
            if (content.isEmpty()) continue
            when (h.entry.position) {
                Position.BEFORE_CHAR -> bc.append(content).append('\n')
                Position.AFTER_CHAR -> ac.append(content).append('\n')
                Position.BEFORE_CHAT -> bt.append(content).append('\n')
                Position.AFTER_CHAT -> at.append(content).append('\n')
            }
        }
        // droppedByBudget counts entries removed by the token budget and by the maxEntries cap
        // together; entries that failed the probability roll are not counted.
        return Injection(
            beforeChar = bc.toString().trim(),
            afterChar = ac.toString().trim(),
            beforeChat = bt.toString().trim(),
            afterChat = at.toString().trim(),
            hits = kept,
            droppedByBudget = ordered.size - kept.size,
        )
    }

    /**
     * 便捷入口：直接传入按时间正序的消息文本列表（自动按 [scanDepth] 取末尾 N 条）。
     */
    fun activate(
        entries: List<LoreEntry>,
        recentMessages: List<String>,
        scanDepth: Int = 4,
        tokenBudget: Int = 1024,
        turnSalt: Long = 0L,
    ): Injection {
        // With 10 messages and scanDepth 4, only the last 4 are scanned. scanDepth 0 yields an
        // empty window, so only constant entries activate.
        val window = if (recentMessages.size > scanDepth) recentMessages.takeLast(scanDepth) else recentMessages
        // The remaining Options keep their defaults here, so recursion is on with up to two
        // passes.
        return activate(entries, window.joinToString("\n"), Options(scanDepth = scanDepth, tokenBudget = tokenBudget, turnSalt = turnSalt))
    }

    // ───────── ST world-info 兼容（JSON） ─────────

    /**
     * 解析 ST 导出的 world-info JSON（`entries` 为数组或 `{k: entry}` 对象）。
     * 兼容字段：keys/key、secondary_keys/keysecondary、content、position、insertion_order/order、
     * priority、selective、selectiveLogic、case_sensitive、use_regex、constant、disable/enabled、
     * probability、scanDepth/scan_depth、group、sticky、cooldown、delay。
     */
    fun fromJson(text: String?): Lorebook? {
        // Null or unparseable input returns null rather than an empty book.
        val root: JNode = Json.parseOrNull(text) ?: return null
        val entriesNode = root.obj("entries")
        val out = mutableListOf<LoreEntry>()
        // If entries is neither an array nor an object, the book is returned with an empty entry
        // list.
        when {
            entriesNode.isArray -> for (n in entriesNode.asList()) out += fromStEntry(n)
            entriesNode.isObject -> {
                // 条目无 id 时以原对象键作 id
                for ((k, v) in entriesNode.asMap()) {
                    val e = fromStEntry(v)
                    // The map key becomes the id only when the entry carries neither id nor uid.
                    out += if (e.id.isEmpty()) e.copy(id = k) else e
                }
            }
        }
        // The name falls back to the top-level comment; the book-level keys are the same ones
        // toJson writes.
        return Lorebook(
            name = root.str("name", root.str("comment", "")),
            description = root.str("description", ""),
            scanDepth = root.int("scan_depth", 4),
            tokenBudget = root.int("token_budget", 1024),
            recursive = root.bool("recursive_scanning", false),
            entries = out,
        )
    }

    fun fromStEntry(n: JNode): LoreEntry {
        val primary = when {
            // keys (or key) may be a JSON array or a comma-separated string, with key used as the
            // string fallback.
            n.get("keys").isArray -> n.strings("keys")
            n.get("key").isArray -> n.strings("key")
            else -> splitKeys(n.str("keys", n.str("key", "")))
        }
        // The array checks try secondary_keys first, but the string fallback prefers keysecondary.
        val secondary = when {
            n.get("secondary_keys").isArray -> n.strings("secondary_keys")
            n.get("keysecondary").isArray -> n.strings("keysecondary")
            else -> splitKeys(n.str("keysecondary", n.str("secondary_keys", "")))
        }
        // Case sensitivity is on if any of the three flags is true.
        val caseSensitive = (n.bool("case_sensitive", n.bool("caseSensitive", false))
                || n.obj("extensions").bool("case_sensitive", false))
        // A top-level use_regex overrides the one under extensions, which is used only as the
        // default.
        val regex = (n.bool("use_regex", n.obj("extensions").bool("use_regex", false)))
        // enabled needs enabled not false and disable not true, so either flag can switch an entry
        // off.
        return LoreEntry(
            id = n.str("id", n.str("uid", "")),
            comment = n.str("comment", n.str("name", "")),
            keys = primary,
            secondaryKeys = secondary,
            content = n.str("content", ""),
            enabled = n.bool("enabled", true) && !n.bool("disable", false),
            constant = n.bool("constant", false),
            selective = n.bool("selective", false),
            selectiveLogic = SelectiveLogic.of(n.get("selectiveLogic").asInt(n.int("selective_logic", 0))),
            caseSensitive = caseSensitive,
            useRegex = regex,
            insertionOrder = n.int("insertion_order", n.int("order", 100)),
            priority = n.int("priority", 10),
            position = Position.of(n.str("position", "after_char")),
            probability = n.int("probability", n.obj("extensions").int("probability", 100)).let {
                // Out-of-range values, including 0, become 100, so an imported probability of 0
                // means always rather than never.
                if (it in 1..100) it else 100
            },
            scanDepth = n.int("scanDepth", n.int("scan_depth", 0)).let { if (it > 0) it else null },
            group = n.str("group", ""),
            sticky = n.int("sticky", 0),
            cooldown = n.int("cooldown", 0),
            delay = n.int("delay", 0),
        )
    }

    /**
     * Splits on both ASCII and full-width commas: "龙，dragon, ,wyrm" gives [龙, dragon, wyrm].
     */
    private fun splitKeys(s: String): List<String> =
        s.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }

    /** 单条目序列化为 ST 兼容 world-info entry。 */
    fun toStEntry(e: LoreEntry): Map<String, Any> = linkedMapOf(
        "id" to e.id,
        "keys" to e.keys,
        "secondary_keys" to e.secondaryKeys,
        "comment" to e.comment,
        "content" to e.content,
        "enabled" to e.enabled,
        "constant" to e.constant,
        "selective" to e.selective,
        "selectiveLogic" to e.selectiveLogic.code,
        "insertion_order" to e.insertionOrder,
        "priority" to e.priority,
        "position" to e.position.key,
        "probability" to e.probability,
        "case_sensitive" to e.caseSensitive,
        "use_regex" to e.useRegex,
        "group" to e.group,
        "sticky" to e.sticky,
        "cooldown" to e.cooldown,
        "delay" to e.delay,
        "extensions" to emptyMap<String, Any>(),
    )

    /** 序列化为 ST 兼容 world-info JSON。 */
    fun toJson(book: Lorebook): String {
        // Keys are written as arrays, position as its key string and selectiveLogic as its code,
        // which are the forms fromStEntry reads back.
        val entries = book.entries.map { e -> toStEntry(e) }
        return Json.writePretty(
            linkedMapOf(
                "name" to book.name,
                "description" to book.description,
                "scan_depth" to book.scanDepth,
                "token_budget" to book.tokenBudget,
                "recursive_scanning" to book.recursive,
                "entries" to entries,
            ),
        )
    }

    // ───────── Persona World Entry 适配（双向） ─────────

    fun fromWorldEntry(e: WorldEntry): LoreEntry = LoreEntry(
        id = e.id,
        comment = e.content.take(24).replace("\n", " "),
        keys = splitKeys(e.keys),
        content = e.content,
        enabled = e.enabled,
        constant = e.keys.isBlank(), // 无关键词视为常驻
        insertionOrder = 100 - e.priority, // 高 priority→小 order→靠前
        priority = e.priority,
    )

    /**
     * Keeps the input order, which matters because activate breaks ties and builds text in entry
     * order.
     */
    fun fromWorldEntries(list: List<WorldEntry>): List<LoreEntry> = list.map(::fromWorldEntry)

    /**
     * always or blank keys make the entry constant. order is copied straight to insertionOrder and
     * priority stays at the default 10, whereas fromWorldEntry derives order as 100 - priority
     * (priority 30 gives order 70).
     */
    fun fromPersonaEntry(e: PersonaWorldEntry): LoreEntry = LoreEntry(
        id = e.id,
        comment = e.content.take(24).replace("\n", " "),
        keys = splitKeys(e.keys),
        content = e.content,
        enabled = e.enabled,
        constant = e.always || e.keys.isBlank(),
        insertionOrder = e.order,
    )

    /**
     * Only id, keys, content, enabled and priority carry over. Keys are joined by commas and split
     * back by splitKeys, so a key containing a comma comes back as two keys. An empty id gets a
     * fresh Ids.new("we") value on each call.
     */
    fun toWorldEntries(book: Lorebook, worldId: String): List<WorldEntry> = book.entries.map {
        WorldEntry(
            id = it.id.ifEmpty { Ids.new("we") },
            worldId = worldId,
            keys = it.keys.joinToString(","),
            content = it.content,
            enabled = it.enabled,
            priority = it.priority,
        )
    }
}
