/*
 * Builds minimal PNG files byte by byte to test CharacterCardV2: reading V1, V2 and V3 JSON cards,
 * taking the card payload out of tEXt, ccv3 and iTXt chunks, giving null for malformed input, and
 * writing a card back into a PNG. Round trips compare whole parsed Card values, so a field lost in
 * either direction fails the test.
 */
package com.sytalor.writer.feature.cards

import com.sytalor.writer.feature.lorebook.LorebookEngine
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.nio.ByteBuffer
import java.util.Base64
import java.util.zip.CRC32

class CharacterCardV2Test {

    private fun chunk(type: String, data: ByteArray): ByteArray {
        val td = type.toByteArray(Charsets.US_ASCII) + data
        val crc = CRC32().apply { update(td) }.value.toInt()
        // Chunk layout: 4-byte big-endian length, 4-byte type, data, then a CRC32 over type plus
        // data; the 12 extra bytes are length, type and CRC, so IHDR with 13 data bytes takes 25.
        return ByteBuffer.allocate(12 + data.size).putInt(data.size).put(td).putInt(crc).array()
    }

    /** 1×1 灰度 PNG 的骨架：签名 + IHDR + 给定 chunk + IEND（读卡不看像素）。 */
    private fun png(vararg chunks: ByteArray): ByteArray {
        // Width 1, height 1 and bit depth 8; the remaining four bytes stay zero, so colour type 0
        // (greyscale).
        val ihdr = ByteBuffer.allocate(13).putInt(1).putInt(1).put(8).array()
        // The 8-byte signature plus the 25-byte IHDR chunk put the first extra chunk at byte 33,
        // the offset the truncation, overflow and write tests rely on.
        return CharacterCardV2.PNG_SIGNATURE + chunk("IHDR", ihdr) +
            chunks.fold(ByteArray(0)) { a, b -> a + b } + chunk("IEND", ByteArray(0))
    }

    /**
     * tEXt data is the keyword, a NUL byte, then the text.
     */
    private fun tEXt(key: String, value: String) = chunk("tEXt", "$key\u0000$value".toByteArray(Charsets.UTF_8))
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    private val v2 = """{"spec":"chara_card_v2","spec_version":"2.0","data":{"name":"艾琳","description":"骑士",
        "personality":"坚毅","scenario":"城堡","first_mes":"","alternate_greetings":["你好，旅人"],"tags":["a"],
        "character_book":{"scan_depth":2,"entries":[{"id":7,"keys":["castle"],"content":"城堡在北方"}]},
        "extensions":{"fav":true}}}"""

    @Test
    fun readsV2JsonAndPngCardIntoCore() {
        val card = CharacterCardV2.fromJson(v2)!!
        // A V2 card read from JSON must equal the same card read from a base64 "chara" tEXt chunk.
        assertEquals(card, CharacterCardV2.fromPng(png(tEXt("chara", b64(v2)))))
        val book = card.book!!
        assertEquals(listOf("7"), book.entries.map { it.id }) // V2 条目的数字 id
        assertEquals(2, book.scanDepth)
        assertEquals("""{"fav":true}""", card.extensionsJson)
        val core = CharacterCardV2.toCore(card, "c1")
        // first_mes 为空时取第一条备用问候
        assertEquals(listOf("c1", "艾琳", "骑士", "坚毅", "城堡", "你好，旅人"),
            with(core) { listOf(id, name, description, personality, scenario, greeting) })
        assertNull(core.worldId)
        // V1：根即字段；V3：读 data，保留 spec_version
        val v1 = CharacterCardV2.fromJson("""{"name":"旧卡","first_mes":"hi"}""")!!
        assertEquals("旧卡" to "1.0", v1.name to v1.specVersion)
        val v3 = CharacterCardV2.fromJson("""{"spec":"chara_card_v3","spec_version":"3.0","name":"外层","data":{"name":"V3"}}""")!!
        assertEquals("V3" to "3.0", v3.name to v3.specVersion)
    }

    @Test
    fun emptyOrUnreadableCardsGiveNull() {
        assertNull(CharacterCardV2.fromJson("""{"spec":"chara_card_v2","data":{"name":" "}}"""))
        assertNull(CharacterCardV2.fromJson("""{"name":"x"} trailing"""))
        // 只有世界书的卡照样读出；条目为空的书视为没有
        val bookOnly = """{"character_book":{"entries":{"k1":{"keys":"a","content":"c"}}}}"""
        assertEquals("k1", CharacterCardV2.fromJson(bookOnly)!!.book!!.entries.single().id)
        assertNull(CharacterCardV2.fromJson("""{"name":"x","character_book":{"entries":[]}}""")!!.book)
    }

    @Test
    fun pngPayloadDecoding() {
        val raw = """{"name":"x"}"""
        assertEquals(raw, CharacterCardV2.extractCharaPayload(png(tEXt("Comment", "hi"), tEXt("chara", raw))))
        // The ccv3 payload is base64 broken into 4-character lines, so the reader must ignore the
        // line breaks.
        assertEquals(raw, CharacterCardV2.extractCharaPayload(png(tEXt("ccv3", b64(raw).chunked(4).joinToString("\n")))))
        // iTXt：跳过语言标记与译名后才是正文；压缩的 iTXt 不读
        fun iTXt(flag: Int) = chunk("iTXt", "chara\u0000".toByteArray() + byteArrayOf(flag.toByte(), 0) + "zh\u0000名\u0000$raw".toByteArray())
        assertEquals(raw, CharacterCardV2.extractCharaPayload(png(iTXt(0))))
        assertNull(CharacterCardV2.extractCharaPayload(png(iTXt(1))))
        // 非 PNG、截断的 chunk、长度大到溢出的 chunk：都是 null，不抛异常
        assertNull(CharacterCardV2.extractCharaPayload(raw.toByteArray()))
        // The chara chunk starts at byte 33, so cutting to 40 bytes leaves only 7 of its 8 header
        // bytes.
        assertNull(CharacterCardV2.extractCharaPayload(png(tEXt("chara", raw)).copyOf(40)))
        // Writing Int.MAX_VALUE - 20 as the chara chunk's length makes 33 + 8 + length exceed
        // Int.MAX_VALUE.
        val huge = png(tEXt("chara", raw)).also { ByteBuffer.wrap(it).putInt(33, Int.MAX_VALUE - 20) }
        assertNull(CharacterCardV2.extractCharaPayload(huge))
    }

    @Test
    fun writtenPngReadsBackTheNewCardFirst() {
        val entry = LorebookEngine.LoreEntry(id = "e1", comment = "c", keys = listOf("k"), secondaryKeys = listOf("s"),
            content = "内容", selective = true, selectiveLogic = LorebookEngine.SelectiveLogic.NOT_ALL, priority = 3,
            position = LorebookEngine.Position.BEFORE_CHAT, probability = 40, delay = 1)
        val card = CharacterCardV2.Card(name = "新", firstMes = "hi", alternateGreetings = listOf("yo"), tags = listOf("t"),
            book = LorebookEngine.Lorebook(name = "b", scanDepth = 3, recursive = true, entries = listOf(entry)),
            extensionsJson = """{"fav":true}""")
        // The input PNG already holds the v2 card, so reading back the new card shows the new
        // chunk is read first.
        val out = CharacterCardV2.writeCharaPng(card, png(tEXt("chara", b64(v2))))!!
        assertEquals(card, CharacterCardV2.fromPng(out))
        // 新 chunk 紧跟 IHDR（偏移 33），CRC 覆盖类型 + 数据
        val len = ByteBuffer.wrap(out).getInt(33)
        // Length is at 33, type at 37 to 40, data from 41, and CRC at 41 + len; the CRC is taken
        // over the 4 + len bytes starting at 37.
        val crc = CRC32().apply { update(out, 37, 4 + len) }.value.toInt()
        assertArrayEquals(ByteBuffer.allocate(4).putInt(crc).array(), out.copyOfRange(41 + len, 45 + len))
    }
}
