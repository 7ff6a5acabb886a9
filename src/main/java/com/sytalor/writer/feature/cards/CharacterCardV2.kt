/*
 * Converts character cards between JSON text, PNG images that carry the card in a text chunk, and
 * the app's own character and world-entry models. Reading goes from PNG bytes through
 * extractCharaPayload and decodeMaybeBase64 to fromJson, which flattens V1, V2 or V3 layouts into
 * a Card and turns any embedded book into an engine Lorebook via readBook. Writing goes the other
 * way: toJson always emits a V2 envelope, and writeCharaPng base64-encodes that JSON into a new
 * tEXt chunk placed right after IHDR. toCore, toWorldEntries and fromCore then move data between
 * Card and the app models, so a caller usually parses first and converts second. The object holds
 * no mutable state, so every call depends only on its arguments.
 */
package com.sytalor.writer.feature.cards

import com.sytalor.writer.core.CharacterCard
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.WorldEntry
import com.sytalor.writer.feature.core.JNode
import com.sytalor.writer.feature.core.Json
import com.sytalor.writer.feature.lorebook.LorebookEngine
import java.io.File
import java.util.Base64
import java.util.zip.CRC32

/**
 * 角色卡互通 —— **Character Card V2 / V3**，SillyTavern 角色卡生态的通用格式。
 *
 * 角色卡以 JSON（`.json`）或 PNG（角色像 + 卡数据写在 `tEXt` chunk）发布。本类提供：
 *
 * - JSON ⇄ [Card]：宽容解析 V2/V3（两者 data 结构兼容，能读的字段都捞）
 * - PNG ⇄ [Card]：写到/读自 `tEXt` chunk（keyword=`chara`，base64 编码卡 JSON）
 * - [Card] → App 内 [CharacterCard] / [WorldEntry]：导入后直接可用
 *
 * 导出一律为 V2（`spec: chara_card_v2`）。V3 的增量字段读时忽略、写时不产生。
 */
object CharacterCardV2 {

    /** 卡的语义模型（与具体 JSON 字段对应，但已扁平化）。 */
    data class Card(
        val specVersion: String = "2.0",
        val name: String = "",
        val description: String = "",
        val personality: String = "",
        val scenario: String = "",
        /** 首条问候。 */
        val firstMes: String = "",
        val mesExample: String = "",
        val creatorNotes: String = "",
        val systemPrompt: String = "",
        val postHistoryInstructions: String = "",
        /** 备用问候列表（swipe 候选）。 */
        val alternateGreetings: List<String> = emptyList(),
        val tags: List<String> = emptyList(),
        val creator: String = "",
        val characterVersion: String = "",
        /** 内嵌 lorebook（已转为引擎模型）。 */
        val book: LorebookEngine.Lorebook? = null,
        /** extensions 原样留存：以 JSON 文本保存，未理解的厂商扩展不丢（如 fav/regex/depth_prompt）。 */
        val extensionsJson: String = "{}",
    ) {
        /** 全部非空问候：首条问候 + 备用问候。 */
        fun greetings(): List<String> = (listOf(firstMes) + alternateGreetings).filter { it.isNotBlank() }

        /**
         * Falls back to a fixed placeholder so imported characters never show a blank name.
         */
        fun displayName(): String = name.ifBlank { "未命名角色" }

        /**
         * Keeps at most the first four tags, so a card tagged a, b, c, d, e yields "a · b · c ·
         * d".
         */
        fun tagLine(): String = tags.take(4).joinToString(" · ")

        /**
         * Only these five text fields count; a card holding just tags, notes or alternate
         * greetings is still empty, and fromJson then keeps it only if it has a book.
         */
        fun isEmpty(): Boolean = name.isBlank() && description.isBlank() &&
            personality.isBlank() && scenario.isBlank() && firstMes.isBlank()
    }

    /**
     * fromJson accepts any spec beginning with "chara_card_v", so reading needs neither constant;
     * toJson writes SPEC_V2.
     */
    const val SPEC_V2 = "chara_card_v2"
    const val SPEC_V3 = "chara_card_v3"

    // ════════════════════════════════════════════════════════════
    //  JSON ⇄ Card
    // ════════════════════════════════════════════════════════════

    /** 宽容解析：兼容 V1（根即字段）/ V2/V3（`{spec, spec_version, data:{...}}`），返回 [Card] 或 null。 */
    fun fromJson(text: String): Card? {
        // Unparseable text yields null rather than an exception, the same result as an empty card.
        val root = Json.parseOrNull(text) ?: return null
        // An empty spec marks the card as V1 both here and in the spec_version default below.
        val spec = root.str("spec", "")
        // V2/V3 包 data；V1 是扁平对象（根即字段）。
        val data = if (spec.startsWith("chara_card_v") && root["data"].isObject) root["data"] else root
        // A card with no spec defaults to "1.0". toJson always writes the V2 spec with
        // spec_version "2.0".
        val specVersion = root.str("spec_version", if (spec.isEmpty()) "1.0" else "2.0")

        // Each field tries the V2 key first and then an alternate key as fallback, so a card with
        // first_message but no first_mes still gets its greeting; name also falls back to the
        // root, which covers envelopes that put the name outside data.
        val card = Card(
            specVersion = specVersion,
            name = data.str("name", root.str("name", "")),
            description = data.str("description", ""),
            personality = data.str("personality", ""),
            scenario = data.str("scenario", ""),
            firstMes = data.str("first_mes", data.str("first_message", "")),
            mesExample = data.str("mes_example", data.str("example_dialogue", "")),
            creatorNotes = data.str("creator_notes", data.str("creatorcomment", "")),
            systemPrompt = data.str("system_prompt", ""),
            postHistoryInstructions = data.str("post_history_instructions", ""),
            alternateGreetings = data.strings("alternate_greetings").ifEmpty {
                // Some cards store alternate_greetings as a single object instead of a list; its
                // "greeting" field becomes a one-item list, and the blank filter below drops it if
                // missing.
                data["alternate_greetings"].let { n ->
                    if (n.isObject) listOf(n.str("greeting", "")) else emptyList()
                }
            }.filter { it.isNotBlank() },
            tags = data.strings("tags"),
            creator = data.str("creator", data.str("createdby", "")),
            characterVersion = data.str("character_version", ""),
            book = readBook(data["character_book"]),
            extensionsJson = Json.write(data.obj("extensions").asRaw() ?: emptyMap<String, Any>()),
        )
        // 空卡无意义
        return if (card.isEmpty() && card.book == null) null else card
    }

    /**
     * Returns null unless the node is an object with at least one entry, so a book carrying only
     * metadata is dropped on import.
     */
    private fun readBook(n: JNode): LorebookEngine.Lorebook? {
        if (!n.isObject) return null
        val entries = buildList {
            val e = n["entries"]
            when {
                // Entries may be a JSON array or an object keyed by entry id; both are mapped
                // through LorebookEngine.fromStEntry.
                e.isArray -> e.asList().forEach { add(LorebookEngine.fromStEntry(it)) }
                e.isObject -> e.asMap().forEach { (k, v) ->
                    val le = LorebookEngine.fromStEntry(v)
                    // For the keyed form, the map key becomes the id only when the entry itself
                    // has none.
                    add(if (le.id.isEmpty()) le.copy(id = k) else le)
                }
            }
        }
        // Any other shape of "entries" leaves the list empty and ends here.
        if (entries.isEmpty()) return null
        return LorebookEngine.Lorebook(
            name = n.str("name", ""),
            description = n.str("description", ""),
            scanDepth = n.int("scan_depth", 4),
            tokenBudget = n.int("token_budget", 1024),
            recursive = n.bool("recursive_scanning", false),
            entries = entries,
        )
    }

    /** 导出 V2 JSON。 */
    fun toJson(card: Card): String {
        // A linked map keeps keys in insertion order, so the exported JSON lists fields in this
        // order.
        val obj = linkedMapOf<String, Any?>(
            "name" to card.name,
            "description" to card.description,
            "personality" to card.personality,
            "scenario" to card.scenario,
            "first_mes" to card.firstMes,
            "mes_example" to card.mesExample,
            "creator_notes" to card.creatorNotes,
            "system_prompt" to card.systemPrompt,
            "post_history_instructions" to card.postHistoryInstructions,
            "alternate_greetings" to card.alternateGreetings,
            "character_book" to card.book?.let { book -> bookToMap(book) },
            "tags" to card.tags,
            "creator" to card.creator,
            "character_version" to card.characterVersion,
            "extensions" to (Json.parseOrNull(card.extensionsJson)?.asRaw() ?: emptyMap<String, Any>()),
        )
        // The envelope is always V2 regardless of the card's specVersion, which is not written
        // out.
        val root = linkedMapOf<String, Any?>(
            "spec" to SPEC_V2,
            "spec_version" to "2.0",
            "data" to obj,
        )
        return Json.writePretty(root)
    }

    /**
     * Book-level extensions are written as an empty object, so none survive a round trip through
     * Card.
     */
    private fun bookToMap(book: LorebookEngine.Lorebook): Map<String, Any?> = linkedMapOf(
        "name" to book.name,
        "description" to book.description,
        "scan_depth" to book.scanDepth,
        "token_budget" to book.tokenBudget,
        "recursive_scanning" to book.recursive,
        "extensions" to emptyMap<String, Any?>(),
        "entries" to book.entries.map { LorebookEngine.toStEntry(it) },
    )

    // ════════════════════════════════════════════════════════════
    //  PNG ⇄ Card（tEXt chunk，keyword=chara，base64 of card JSON）
    // ════════════════════════════════════════════════════════════

    /** 从 PNG 字节读出卡；非法/无卡时返回 null。 */
    fun fromPng(bytes: ByteArray): Card? {
        val json = extractCharaPayload(bytes) ?: return null
        return fromJson(json)
    }

    /**
     * Any read failure, such as a missing file, returns null just like a PNG without a card.
     */
    fun fromPngFile(file: File): Card? = try {
        fromPng(file.readBytes())
    } catch (_: Exception) {
        null
    }

    /** 遍历 PNG chunk，找 tEXt/iTXt 里 keyword 为 `chara` `ccv3` `ccv2` 之一的负载，解出卡 JSON（原文或 base64）。 */
    fun extractCharaPayload(bytes: ByteArray): String? {
        // Chunks start after the 8-byte signature; each is length(4), type(4), data(len), CRC(4).
        if (!hasPngSignature(bytes)) return null
        var p = 8
        while (p + 8 <= bytes.size) {
            // The bound keeps data plus CRC inside the array; lengths at or above 2^31 read as
            // negative and are rejected as well, and either failure aborts the whole scan.
            val len = readInt(bytes, p); if (len < 0 || len > bytes.size - p - 12) return null
            val type = String(bytes, p + 4, 4, Charsets.US_ASCII)
            val dataStart = p + 8
            // zTXt is passed on but decodeTextChunk returns null for it, so it is skipped.
            if (type == "tEXt" || type == "iTXt" || type == "zTXt") {
                val pairs = decodeTextChunk(type, bytes, dataStart, len)
                if (pairs != null) {
                    // Within one chunk "chara" wins over "ccv3" and "ccv2"; across chunks the
                    // first one in file order that decodes to something starting with "{" wins.
                    for (key in listOf("chara", "ccv3", "ccv2")) {
                        val v = pairs[key] ?: continue
                        val decoded = decodeMaybeBase64(v)
                        if (decoded != null && decoded.trimStart().startsWith("{")) return decoded
                    }
                }
            }
            if (type == "IEND") break
            // Example: the first chunk at p=8 with len=13 moves p to 8+8+13+4 = 33.
            p = dataStart + len + 4 // skip CRC
        }
        return null
    }

    /** 解 tEXt/iTXt 数据，返回 keyword→value 表（zTXt 与压缩的 iTXt 不支持，返回 null）。 */
    private fun decodeTextChunk(type: String, b: ByteArray, start: Int, len: Int): Map<String, String>? {
        // end is exclusive; the caller's length check keeps it within the array.
        val end = start + len
        // keyword 以 NUL 终止
        var p = start
        while (p < end && b[p] != 0.toByte()) p++
        if (p >= end) return null
        // The keyword is decoded as Latin-1 and the text as UTF-8, so multibyte text in a tEXt
        // value is read intact.
        val keyword = String(b, start, p - start, Charsets.ISO_8859_1)
        p++
        return when (type) {
            "tEXt" -> mapOf(keyword to String(b, p, end - p, Charsets.UTF_8))
            "iTXt" -> {
                // compression flag(1) + method(1) + lang(0-str) + translated keyword(0-str) + text
                if (p + 2 > end) return null
                // Any flag byte other than 1 counts as uncompressed.
                val compressionFlag = if (b[p] == 1.toByte()) 1 else 0
                p++ // compressionFlag
                p++ // compressionMethod
                // language tag (NUL-terminated)
                var q = indexOfZero(b, p, end); if (q < 0) return null; p = q + 1
                // translated keyword (NUL-terminated)
                q = indexOfZero(b, p, end); if (q < 0) return null; p = q + 1
                // Compressed iTXt is refused only after both NUL-terminated fields parse, so a
                // malformed chunk and a compressed one both give null.
                if (compressionFlag != 0) return null // 压缩文本不解
                mapOf(keyword to String(b, p, end - p, Charsets.UTF_8))
            }
            else -> null // zTXt 不解压
        }
    }

    /**
     * Returns the first NUL index in [from, to), or -1 when none exists.
     */
    private fun indexOfZero(b: ByteArray, from: Int, to: Int): Int {
        for (i in from until to) if (b[i] == 0.toByte()) return i
        return -1
    }

    /** 部分卡把 JSON 直接写进 tEXt（非 base64）；自适应：像 JSON 直接用，否则尝试 base64 解码。 */
    private fun decodeMaybeBase64(text: String): String? {
        val t = text.trim()
        // Raw JSON is returned as is; it is not validated, and the caller only checks for a
        // leading brace.
        if (t.startsWith("{")) return t
        return try {
            // The strict decoder rejects line breaks and spaces, so all whitespace is removed
            // first.
            val cleaned = t.replace("[\\r\\n\\s]".toRegex(), "")
            String(Base64.getDecoder().decode(cleaned), Charsets.UTF_8)
        } catch (e: Exception) {
            // If strict decoding fails, the MIME decoder, which ignores characters outside the
            // base64 alphabet, is tried on the trimmed text; if both fail the result is null.
            try { String(Base64.getMimeDecoder().decode(t), Charsets.UTF_8) } catch (_: Exception) { null }
        }
    }

    /**
     * 把卡写进一张 PNG：在 IHDR 后插入一条 `tEXt`(keyword=chara)。
     *
     * @param card 要嵌入的卡
     * @param pngBytes 底图 PNG
     * @return 写入后的 PNG 字节；底图非法时返回 null。
     */
    fun writeCharaPng(card: Card, pngBytes: ByteArray): ByteArray? {
        // 8 + 25 is the signature plus a full IHDR chunk with its 13 data bytes: 4 + 4 + 13 + 4.
        if (!hasPngSignature(pngBytes) || pngBytes.size < 8 + 25) return null
        val ihdrLen = readInt(pngBytes, 8)
        if (ihdrLen < 0) return null
        // With the usual 13-byte IHDR this is 8+4+4+13+4 = 33, so the new chunk starts right after
        // IHDR.
        val insertAt = 8 + 4 + 4 + ihdrLen + 4 // signature + IHDR(len+type+data+crc)
        if (insertAt > pngBytes.size) return null

        // Existing text chunks are left in place; since the new one comes first,
        // extractCharaPayload finds it before any older chara chunk.
        val payload = toJson(card).toByteArray(Charsets.UTF_8)
        val keyword = "chara"
        val text = keyword.toByteArray(Charsets.ISO_8859_1)
        val nul = 0.toByte()
        val value = Base64.getEncoder().encodeToString(payload)
        // Layout is keyword, one NUL separator, then the base64 text.
        val data = text + byteArrayOf(nul) + value.toByteArray(Charsets.ISO_8859_1)
        val type = "tEXt".toByteArray(Charsets.US_ASCII)
        val out = ArrayList<Byte>(pngBytes.size + data.size + 16)
        for (i in 0 until insertAt) out.add(pngBytes[i])
        writeInt(out, data.size)
        for (b in type) out.add(b)
        for (b in data) out.add(b)
        // The PNG chunk CRC covers type plus data but not the length field.
        val crc = CRC32().run { update(type + data); this.value.toInt() }
        writeInt(out, crc)
        for (i in insertAt until pngBytes.size) out.add(pngBytes[i])
        return out.toByteArray()
    }

    /** 把卡写进一张 PNG 底图（立绘当封面）；返回 true 写成功。 */
    fun writeCharaFile(card: Card, pngBytes: ByteArray, outFile: File): Boolean {
        // A rejected base image and a failed write both return false.
        val out = writeCharaPng(card, pngBytes) ?: return false
        return try { outFile.writeBytes(out); true } catch (e: Exception) { false }
    }

    /**
     * Standard 8-byte PNG file signature, compared byte by byte in hasPngSignature.
     */
    val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

    private fun hasPngSignature(b: ByteArray): Boolean {
        if (b.size < 8) return false
        for (i in PNG_SIGNATURE.indices) if (b[i] != PNG_SIGNATURE[i]) return false
        return true
    }

    /**
     * Reads a big-endian 32-bit int; returns -1 when fewer than 4 bytes remain, which callers
     * treat as invalid.
     */
    private fun readInt(b: ByteArray, at: Int): Int {
        if (at + 4 > b.size) return -1
        return ((b[at].toInt() and 0xFF) shl 24) or ((b[at + 1].toInt() and 0xFF) shl 16) or
            ((b[at + 2].toInt() and 0xFF) shl 8) or (b[at + 3].toInt() and 0xFF)
    }

    /**
     * Big-endian write, the inverse of readInt.
     */
    private fun writeInt(out: MutableList<Byte>, v: Int) {
        out.add(((v ushr 24) and 0xFF).toByte()); out.add(((v ushr 16) and 0xFF).toByte())
        out.add(((v ushr 8) and 0xFF).toByte()); out.add((v and 0xFF).toByte())
    }

    // ════════════════════════════════════════════════════════════
    //  与 App 内 CharacterCard / WorldEntry 桥接
    // ════════════════════════════════════════════════════════════

    /** 把卡的角色部分落为 App 的 [CharacterCard]（导入角色时用）。 */
    fun toCore(card: Card, id: String = Ids.new("char")): CharacterCard = CharacterCard(
        id,
        card.displayName(),
        card.tagLine(),
        card.description,
        card.personality,
        card.scenario,
        card.firstMes.ifBlank { card.alternateGreetings.firstOrNull().orEmpty() },
        null,
        Ids.now(),
    )

    /** 把卡内嵌 lorebook 落为 App 的 [WorldEntry] 列表（导入世界书时用）。 */
    fun toWorldEntries(card: Card, worldId: String): List<WorldEntry> {
        // A card without a book yields an empty list rather than null.
        val book = card.book ?: return emptyList()
        return LorebookEngine.toWorldEntries(book, worldId)
    }

    /** 用 App 自带 [CharacterCard] + 备用问候组装一张 V2 卡。 */
    fun fromCore(c: CharacterCard, alternateGreetings: List<String> = emptyList()): Card = Card(
        name = c.name,
        description = c.description,
        personality = c.personality,
        scenario = c.scenario,
        firstMes = c.greeting,
        alternateGreetings = alternateGreetings,
        creator = "墨舟",
        characterVersion = "",
    )
}
