/*
 * Builds persona prompts for several modes called doors and imports character cards. Cards, world
 * entries, per-door default cards and per-door section choices are stored as JSON strings in
 * Store's key-value store. buildPrompt reads the door's default card and section list, renders
 * those card fields with placeholders filled in, then appends world entries whose keys match the
 * recent text, within a per-door character budget. The save functions overwrite a whole stored
 * list, so callers load, change and save it back. Import tries known JSON object shapes first,
 * then parses labelled or loose text line by line.
 */
package com.sytalor.writer.domain

import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.core.Store
import org.json.JSONArray
import org.json.JSONObject

object PersonaEngine {

    /**
     * setDefault and setSections check a normalized door against this list and silently ignore any
     * door outside it.
     */
    val DOORS = listOf("real", "tavern", "novel", "diary")
    val DOOR_LABELS = linkedMapOf(
        "novel" to "", "tavern" to "",
        "real" to "", "diary" to "",
    )

    val PRIMARY_DOORS = listOf("novel", "tavern", "real")

    /**
     * The order of this list fixes the order of sections in render, whatever order they were
     * selected in. selectedSections and setSections also use it to drop unknown keys.
     */
    val SECTION_KEYS = listOf("self", "personality", "speechHabits", "neverSay",
        "examples", "scene", "greeting")

    val SECTION_LABELS = linkedMapOf(
        "self" to "",
        "personality" to "",
        "speechHabits" to "",
        "neverSay" to "",
        "examples" to "",
        "scene" to "",
        "greeting" to "",
    )

    /**
     * Used only when no section list is stored for a door. For example, novel leaves out examples
     * and greeting. A door not listed here falls back to all SECTION_KEYS in selectedSections.
     */
    val DEFAULT_SECTIONS: Map<String, List<String>> = mapOf(
        "novel" to listOf("self", "personality", "speechHabits", "neverSay", "scene"),
        "tavern" to SECTION_KEYS,
        "real" to listOf("self", "personality", "speechHabits", "neverSay"),
        "diary" to SECTION_KEYS,
    )

    /**
     * Trims and lowercases the input, maps the listed aliases to "real" and maps blank input to
     * "real". Any other value passes through unchanged: " Novel " becomes "novel", while "foo"
     * stays "foo" and is then rejected by the DOORS checks.
     */
    fun normalizeDoor(door: String): String = when (door.trim().lowercase()) {
        "play", "日常", "玩一玩", "daily" -> "real"
        else -> door.trim().lowercase().ifBlank { "real" }
    }

    /**
     * A null card means the import failed and error holds the message. A successful result keeps
     * the default error.
     */
    data class ImportResult(
        val card: Card?,
        val error: String = "",
    )

    data class Card(
        val id: String = "",
        val name: String = "",
        val kind: String = "real",
        val world: String = "reality",
        val consent: String = "self",
        val scene: String = "",
        val greeting: String = "",
        val self: String = "",
        val personality: String = "",
        val speechHabits: String = "",
        val neverSay: String = "",
        val examples: String = "",
    ) {
        /**
         * Maps a section key to its property. An unknown key gives "", which render treats as an
         * empty section and skips.
         */
        fun field(key: String): String = when (key) {
            "self" -> self
            "personality" -> personality
            "speechHabits" -> speechHabits
            "neverSay" -> neverSay
            "examples" -> examples
            "scene" -> scene
            "greeting" -> greeting
            else -> ""
        }

        fun toJson(): JSONObject = JSONObject().apply {
            put("", id); put("name", name); put("kind", kind); put("world", world)
            put("consent", consent); put("scene", scene); put("greeting", greeting)
            put("self", self); put("personality", personality)
            put("speechHabits", speechHabits); put("neverSay", neverSay); put("examples", examples)
        }

        companion object {
            /**
             * The alternative keys take precedence for scene and greeting: a non-blank "scenario"
             * beats "scene" and "first_mes" beats "greeting". For self and examples the app's own
             * key wins over "description" and "mes_example". The fallbacks for kind, world and
             * consent apply only when the key is absent. A key that is present but empty stays
             * empty.
             */
            fun fromJson(o: JSONObject): Card = Card(
                id = o.optString(""), name = o.optString("name"),
                kind = o.optString("kind", "real"), world = o.optString("world", "reality"),
                consent = o.optString("consent", "self"),
                scene = o.optString("scenario").ifBlank { o.optString("scene") },
                greeting = o.optString("first_mes").ifBlank { o.optString("greeting") },
                self = o.optString("self").ifBlank { o.optString("description") },
                personality = o.optString("personality"),
                speechHabits = o.optString("speechHabits").ifBlank { o.optString("") },
                neverSay = o.optString("neverSay").ifBlank { o.optString("") },
                examples = o.optString("examples").ifBlank { o.optString("mes_example") },
            )
        }
    }

    // ———— 持久化 ————

    suspend fun listCards(): List<Card> {
        // A failed read and a missing key both give an empty list. Malformed JSON, or any element
        // that is not an object, also empties the whole result because getJSONObject throws.
        val raw = runCatching { Store.kvGet("persona_cards") }.getOrNull()
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { Card.fromJson(arr.getJSONObject(it)) }
        }.getOrElse { emptyList() }
    }

    suspend fun getCard(idOrName: String): Card? {
        if (idOrName.isBlank()) return null
        // Matches either id or name, and the first card in stored order wins. Two cards with the
        // same name therefore resolve to the earlier one.
        return listCards().firstOrNull { it.id == idOrName || it.name == idOrName }
    }

    suspend fun buildPrompt(
        door: String,
        charName: String = "{{char}}",
        userName: String = "{{user}}",
        recentText: String = "",
    ): String {
        val d = normalizeDoor(door)
        // With no default card for the door, the result is an empty string and world entries are
        // left out too, because this return comes before worldText.
        val cardId = runCatching { Store.kvGet("persona_default_$d") }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: return ""
        val card = getCard(cardId) ?: return ""
        val rawSections = runCatching { Store.kvGet("persona_sections_$d") }.getOrNull()
        val keys = selectedSections(d, rawSections)
        val rendered = render(card, keys, charName, userName, d)
        // Budget for world content only: novel 4000 characters, tavern 2400, and every other door
        // 800.
        val worldCap = when (d) { "novel" -> 4000; "tavern" -> 2400; else -> 800 }
        val world = worldText(recentText, worldCap)
        if (world.isBlank()) return rendered
        // The card text and the world block are joined with a blank line. If either is blank, only
        // the other is returned.
        return if (rendered.isNotBlank()) "$rendered\n\n$world" else world
    }

    /**
     * A stored JSON array replaces the defaults entirely, after unknown keys are filtered out. For
     * example, ["greeting","bogus"] gives ["greeting"], and [] gives an empty list, so render
     * outputs nothing. If parsing fails, keys is never reassigned and the defaults remain.
     */
    fun selectedSections(door: String, raw: String?): List<String> {
        var keys = DEFAULT_SECTIONS[normalizeDoor(door)] ?: SECTION_KEYS
        if (!raw.isNullOrBlank()) {
            runCatching {
                val arr = JSONArray(raw)
                val items = (0 until arr.length()).map { arr.optString(it) }
                    .filter { it in SECTION_KEYS }
                keys = items
            }
        }
        return keys
    }

    fun render(
        card: Card, keys: List<String>, charName: String, userName: String,
        door: String = "real",
    ): String {
        // An empty selection produces no text at all, not even the header line.
        if (keys.isEmpty()) return ""
        val d = normalizeDoor(door)
        val sb = StringBuilder()
        val header = card.name.ifBlank { "" }
        sb.append("$header${if (d == "tavern") "" else "]"}")
        // Looping over SECTION_KEYS instead of keys keeps the section order fixed and stops a
        // repeated key from printing its section twice.
        for (key in SECTION_KEYS) {
            if (key !in keys) continue
            // Placeholders are replaced before the emptiness check. A section that is blank after
            // trimming is omitted together with its label.
            val raw = card.field(key).replace("{{char}}", charName).replace("{{user}}", userName).trim()
            if (raw.isEmpty()) continue
            val label = SECTION_LABELS[key]
            sb.append("").append(label).append("").append(raw).append("\n")
            // Only the neverSay section gets this extra instruction line after it.
            if (key == "neverSay") sb.append("（以上为禁止事项，须严格遵守，不要说出这些话。）\n")
        }
        return sb.toString().trim()
    }

    /**
     * An entry counts as always-on if either "always" or "constant" is true. enabled defaults to
     * true when the key is absent, and order falls back to "insertion_order", then 0. One
     * malformed element drops the whole list.
     */
    suspend fun listWorld(): List<PersonaWorldEntry> {
        val raw = runCatching { Store.kvGet("persona_worlds") }.getOrNull()
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { val o = arr.getJSONObject(it)
                PersonaWorldEntry(id = o.optString(""),
                    keys = o.optString("keys"),
                    content = o.optString("content"),
                    always = o.optBoolean("always") || o.optBoolean("constant"),
                    enabled = if (o.has("enabled")) o.optBoolean("enabled") else true,
                    order = o.optInt("order", o.optInt("insertion_order", 0)))
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Keys are trimmed and lowercased, and empty pieces are dropped. pickWorld compares them with
     * lowercased text, so matching ignores case.
     */
    fun worldKeys(entry: PersonaWorldEntry): List<String> =
        entry.keys.split(",", "").map { it.trim().lowercase() }.filter { it.isNotEmpty() }

    /**
     * Disabled entries and entries with blank content are always excluded. Always-on entries and
     * entries with no keys are always included. Other entries need one of their keys to appear as
     * a substring of the recent text, so blank text matches none of them. Higher order comes
     * first, and the stable sort keeps stored order on ties.
     */
    fun pickWorld(entries: List<PersonaWorldEntry>, recentText: String): List<PersonaWorldEntry> {
        val text = recentText.lowercase()
        return entries.filter { e ->
            if (!e.enabled || e.content.isBlank()) false
            else if (e.always) true
            else { val ks = worldKeys(e); ks.isEmpty() || (text.isNotBlank() && ks.any { text.contains(it) }) }
        }.sortedByDescending { it.order }
    }

    suspend fun worldText(recentText: String, maxChars: Int): String {
        // A failure while loading world entries is treated as having no entries.
        val picked = pickWorld(runCatching { listWorld() }.getOrElse { emptyList() }, recentText)
        if (picked.isEmpty()) return ""
        val sb = StringBuilder("【这个世界】")
        var used = 0; var n = 0
        // An entry that would exceed the budget is skipped rather than ending the loop, so a
        // later, shorter entry can still fit. With a budget of 800 and entries of 500, 400 and 200
        // characters, 500 is taken, 400 is skipped (900 > 800) and 200 is taken (total 700). Only
        // content length counts, not the header or numbering.
        for (e in picked) {
            val c = e.content.trim()
            if (c.length + used > maxChars) continue
            sb.append("\n${++n}. $c"); used += c.length
        }
        // If nothing fits, the header is not returned on its own.
        if (n == 0) return ""
        // For up to four entries the numbers 1..n are joined together. Above four, only the count
        // n is written.
        val quote = if (n <= 4) (1..n).joinToString("") else "$n"
        sb.append("\n（说到相关的事，就按上面第 ").append(quote).append("")
        return sb.toString()
    }

    // ———— 导入 ————

    fun parseImport(raw: String): ImportResult {
        val text = raw.trim()
        // Blank input fails straight away.
        if (text.isBlank()) return ImportResult(null, "")
        // A JSON object with a blank name fails at once and does not fall back to text parsing.
        // Text parsing is used only when no usable JSON object is found.
        val json = parseImportJsonObject(text)
        if (json != null) {
            val name = json.optString("name").trim()
            if (name.isBlank()) return ImportResult(null, "")
            // Every JSON import gets a fresh UUID, the trimmed name, kind "fictional" and world
            // "imported", whatever the source says.
            val card = Card.fromJson(json).copy(id = java.util.UUID.randomUUID().toString(), name = name, kind = "fictional", world = "imported")
            return ImportResult(card = card)
        }
        return parseTextImport(text)
    }

    /**
     * A root with "name" is used as it is, even if it also has "characters" or "data". With
     * "characters", only the first element is used. Valid JSON of any other shape returns null, so
     * parseImport treats it as text.
     */
    private fun parseImportJsonObject(text: String): JSONObject? {
        val root = runCatching { JSONObject(text) }.getOrNull() ?: return null
        if (root.has("name")) return root
        if (root.has("characters")) return runCatching {
            val arr = root.getJSONArray("characters")
            if (arr.length() > 0) arr.getJSONObject(0) else null
        }.getOrNull()
        if (root.has("data")) return runCatching { root.getJSONObject("data") }.getOrNull()
        return null
    }

    private fun parseTextImport(raw: String): ImportResult {
        // Lines are trimmed and blank lines are dropped before scanning, so an empty input fails
        // here.
        val lines = raw.lines().map { it.trim() }.filter { it.isNotBlank() }
        if (lines.isEmpty()) return ImportResult(null, "")
        var fields = TextFields()
        // A name may only be implied by a line before any name was taken that way;
        // unlabelled lines are collected only after such a name line.
        var expectName = true
        var inBody = false
        for (line in lines) {
            val label = labelFromTextLine(line)
            if (label != null) {
                if (inBody && expectName) inBody = false
                // A labelled line is recorded wherever it appears, even before any name. A "name"
                // label replaces the name, while other labels accumulate.
                fields = appendTextField(fields, label.first, label.second)
                continue
            }
            val implied = impliedName(line)
            // Once a name exists, for example from a name label on the first line, no name can be
            // implied. inBody then stays false, and all later unlabelled lines are dropped.
            if (!inBody && implied != null && fields.name.isBlank() && expectName &&
                !line.contains("") && !line.contains(":")) {
                fields = fields.copy(name = implied)
                inBody = true
                expectName = false
                continue
            }
            // In the body, each unlabelled line is routed to a field by looseLineKey, and repeated
            // lines accumulate with newlines.
            if (inBody) fields = appendTextField(fields, looseLineKey(line, fields), line)
        }
        if (fields.name.isBlank()) {
            // As a last resort the first line becomes the name if it passes looseNameCandidate,
            // which is looser than impliedName.
            val candidate = lines.firstOrNull()?.let { looseNameCandidate(it) }
            if (!candidate.isNullOrBlank()) fields = fields.copy(name = candidate)
        }
        if (fields.name.isBlank()) return ImportResult(null, "文字解析未找到角色名：请写「名字：小雨」或第一行只写名字")
        return ImportResult(card = fields.toCard())
    }

    /**
     * An immutable accumulator: each append returns a copy, which the parser reassigns to fields.
     */
    private data class TextFields(val name: String = "", val scene: String = "",
        val self: String = "", val personality: String = "", val speechHabits: String = "",
        val neverSay: String = "", val greeting: String = "", val examples: String = "") {
        fun isBlank() = listOf(name, scene, self, personality, speechHabits, neverSay, greeting, examples).all { it.isBlank() }
        fun toCard(): Card = Card(id = java.util.UUID.randomUUID().toString(), name = name, kind = "fictional", world = "imported",
            scene = scene, greeting = greeting, self = self, personality = personality, speechHabits = speechHabits, neverSay = neverSay, examples = examples)
    }

    /**
     * The patterns are tried in list order, and the first one with a non-blank capture wins. Here
     * personality and examples require an ASCII or full-width colon, while neverSay and greeting
     * make the colon optional.
     */
    private val TEXT_LABELS: List<Pair<Regex, String>> = listOf(
        Regex("", RegexOption.IGNORE_CASE) to "name",
        Regex("", RegexOption.IGNORE_CASE) to "scene",
        Regex("^(?:性格|personality)\\s*[:：]\\s*(.+)$", RegexOption.IGNORE_CASE) to "personality",
        Regex("", RegexOption.IGNORE_CASE) to "speechHabits",
        Regex("^(?:不会说的话|不要说|禁语|never\\s*say)\\s*[:：]?\\s*(.+)$", RegexOption.IGNORE_CASE) to "neverSay",
        Regex("^(?:开场白|第一句话|first\\s*message)\\s*[:：]?\\s*(.+)$", RegexOption.IGNORE_CASE) to "greeting",
        Regex("^(?:对话示例|示例|example\\s*dialog(?:ue)?|mes_example)\\s*[:：]\\s*(.+)$", RegexOption.IGNORE_CASE) to "examples",
    )

    private fun labelFromTextLine(line: String): Pair<String, String>? {
        val body = line.trim().trim { it in "" }
        for ((pattern, key) in TEXT_LABELS) {
            val match = pattern.find(body) ?: continue
            // If a pattern matches but its capture is blank after trimming, the search moves on to
            // the next pattern instead of returning.
            val v = match.groupValues[1].trim().trim { it in "" }
            if (v.isNotBlank()) return key to v
        }
        val looseName = Regex("").find(body)
        if (looseName != null) { val v = looseName.groupValues[1].trim().trim(*charArrayOf()); if (v.isNotBlank()) return "name" to v }
        return null
    }

    private fun impliedName(line: String): String? {
        val body = line.trim().trim(*charArrayOf())
        // Only lines of 2 to 12 characters without an ASCII colon qualify, so a 13-character line
        // is never taken as an implied name.
        if (body.length in 2..12 && !body.contains("") && !body.contains(":"))
            if (!listOf("", "", "", "", "", "", "", "", "", "", "", "").any { body.contains(it) })
                return body
        return null
    }

    /**
     * Uses the same length and colon rules as impliedName but without the word list. It is used
     * only for the fallback on the first line.
     */
    private fun looseNameCandidate(line: String): String? {
        val body = line.trim().trim(*charArrayOf())
        if (body.length in 2..12 && !body.contains("") && !body.contains(":")) return body
        return null
    }

    /**
     * The conditions are checked from top to bottom, and the first match decides the field. A line
     * matching none of them goes to self.
     */
    private fun looseLineKey(line: String, fields: TextFields): String = when {
        line.contains("") || line.contains("") || line.contains("") -> "examples"
        line.contains("") || line.contains("") || line.contains("") -> "personality"
        line.contains("") || line.contains("") || line.contains("") || line.contains("") -> "neverSay"
        line.contains("") || line.contains("") || line.contains("") || line.contains("") -> "speechHabits"
        line.contains("") || line.contains("") || line.contains("") -> "greeting"
        line.contains("") || line.contains("") || line.contains("") || line.contains("") || line.contains("") -> "scene"
        else -> "self"
    }

    /**
     * The new value goes after the existing text, on its own line.
     */
    private fun joinLine(value: String, existing: String): String =
        if (existing.isNotBlank()) "$existing\n$value" else value

    /**
     * name is replaced, every other key appends, and an unrecognized key appends to self.
     */
    private fun appendTextField(fields: TextFields, key: String, value: String) = when (key) {
        "name" -> fields.copy(name = value)
        "scene" -> fields.copy(scene = joinLine(value, fields.scene))
        "self" -> fields.copy(self = joinLine(value, fields.self))
        "personality" -> fields.copy(personality = joinLine(value, fields.personality))
        "speechHabits" -> fields.copy(speechHabits = joinLine(value, fields.speechHabits))
        "neverSay" -> fields.copy(neverSay = joinLine(value, fields.neverSay))
        "greeting" -> fields.copy(greeting = joinLine(value, fields.greeting))
        "examples" -> fields.copy(examples = joinLine(value, fields.examples))
        else -> fields.copy(self = joinLine(value, fields.self))
    }

    // ———— 保存 ————

    suspend fun saveCards(cards: List<Card>) {
        // Writes the whole list, replacing every stored card, so a card left out of the list is
        // deleted.
        val arr = JSONArray(); cards.forEach { arr.put(it.toJson()) }
        Store.kvSet("persona_cards", arr.toString())
    }

    suspend fun setDefault(door: String, cardId: String) {
        val d = normalizeDoor(door)
        if (d !in DOORS) return
        // cardId is not checked here. buildPrompt resolves it through getCard, which accepts
        // either an id or a name.
        Store.kvSet("persona_default_$d", cardId)
    }

    suspend fun setSections(door: String, keys: List<String>) {
        val d = normalizeDoor(door)
        if (d !in DOORS) return
        // Unknown keys are dropped. An empty list is still stored as [], which selectedSections
        // treats as an explicit empty choice, so that door renders no card text.
        val arr = JSONArray(); keys.filter { it in SECTION_KEYS }.forEach { arr.put(it) }
        Store.kvSet("persona_sections_$d", arr.toString())
    }

    suspend fun saveWorld(list: List<PersonaWorldEntry>) {
        val arr = JSONArray()
        // Always-on status and order are written only under "always" and "order". Entries read
        // through "constant" or "insertion_order" are saved back under these keys.
        list.forEach { e -> val o = JSONObject(); o.put("", e.id); o.put("keys", e.keys)
            o.put("content", e.content); o.put("always", e.always); o.put("enabled", e.enabled); o.put("order", e.order); arr.put(o) }
        Store.kvSet("persona_worlds", arr.toString())
    }
}
