/*
 * Tests LorebookEngine: key matching, selective secondary-key logic, recursion through hit
 * contents, token budget and entry cap, delay and probability decided by turnSalt, message windows
 * and insertion slots, and reading and writing ST world-info JSON. Most tests go through activate
 * and read hits, afterChar or merged; keyHit and matches are also checked on their own.
 */
package com.sytalor.writer.feature.lorebook

import com.sytalor.writer.feature.lorebook.LorebookEngine.LoreEntry
import com.sytalor.writer.feature.lorebook.LorebookEngine.Options
import com.sytalor.writer.feature.lorebook.LorebookEngine.Position
import com.sytalor.writer.feature.lorebook.LorebookEngine.SelectiveLogic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LorebookEngineTest {

    /**
     * Ids of the activated entries, in the order activate returns them.
     */
    private fun ids(entries: List<LoreEntry>, text: String, opts: Options = Options()) =
        LorebookEngine.activate(entries, text, opts).hits.map { it.entry.id }

    @Test
    fun activatesEntryOnItsKeyOnly() {
        val e = LoreEntry(id = "castle", keys = listOf("castle"), content = "城堡在北方")
        // Matching ignores case by default, and an entry with the default position lands in
        // afterChar.
        assertEquals("城堡在北方", LorebookEngine.activate(listOf(e), "we reach the Castle").afterChar)
        assertTrue(LorebookEngine.activate(listOf(e), "we reach the river").isEmpty)
    }

    @Test
    fun keyMatchingRules() {
        fun hit(key: String, text: String, cs: Boolean = false, re: Boolean = false) =
            LorebookEngine.keyHit(LoreEntry(caseSensitive = cs, useRegex = re), key, text)
        assertFalse(hit("cat", "concat"))      // ASCII 键按词边界
        // A non-ASCII character next to the key counts as a boundary, while the letters around
        // "cat" in "concat" do not.
        assertTrue(hit("cat", "猫cat"))
        assertTrue(hit("龙", "巨龙来了"))       // 非 ASCII 键按子串
        assertFalse(hit("Cat", "cat", cs = true))
        assertTrue(hit("dr[a-z]+n", "a DRAGON", re = true))
        assertFalse(hit("(", "(", re = true))  // 非法正则不命中
    }

    @Test
    fun selectiveLogicAndEntryFlags() {
        // 3 个次关键词命中 2 个
        val text = "key s1 s2"
        val expected = mapOf(SelectiveLogic.AND_ANY to true, SelectiveLogic.NOT_ALL to true,
            SelectiveLogic.NOT_ANY to false, SelectiveLogic.AND_ALL to false)
        for ((logic, want) in expected) {
            val e = LoreEntry(keys = listOf("key"), secondaryKeys = listOf("s1", "s2", "s3"), content = "c",
                selective = true, selectiveLogic = logic)
            assertEquals(logic.name, want, LorebookEngine.matches(e, text))
            assertTrue(LorebookEngine.matches(e.copy(selective = false, selectiveLogic = SelectiveLogic.AND_ALL), text))
        }
        // A constant entry matches even on empty text, but not when disabled or when its content
        // is blank.
        assertTrue(LorebookEngine.matches(LoreEntry(constant = true, content = "c"), ""))
        assertFalse(LorebookEngine.matches(LoreEntry(constant = true, enabled = false, content = "c"), ""))
        assertFalse(LorebookEngine.matches(LoreEntry(constant = true, content = " "), ""))
    }

    @Test
    fun recursionScansContentOfEarlierHits() {
        val a = LoreEntry(id = "a", keys = listOf("castle"), content = "the dragon lives here")
        val b = LoreEntry(id = "b", keys = listOf("dragon"), content = "it breathes fire")
        // Given as b, a, the result is a, b: a hits on the text, then the word dragon in a's
        // content triggers b.
        assertEquals(listOf("a", "b"), ids(listOf(b, a), "visit the castle"))
        // Lorebook 默认不递归
        assertEquals(1, LorebookEngine.activate(LorebookEngine.Lorebook(entries = listOf(a, b)), "visit the castle").hits.size)
    }

    @Test
    fun budgetKeepsHigherPriorityAndSkipsWhatDoesNotFit() {
        fun c(id: String, content: String, priority: Int) = LoreEntry(id = id, constant = true, content = content, priority = priority)
        // token：ASCII 每 4 字 1 个，汉字每字 1 个
        val entries = listOf(c("a", "a".repeat(40), 10), c("b", "b".repeat(40), 20), c("c", "龙".repeat(8), 15), c("d", "d".repeat(16), 0))
        val inj = LorebookEngine.activate(entries, "", Options(tokenBudget = 15))
        assertEquals(listOf("b", "d"), inj.hits.map { it.entry.id })
        assertEquals(2, inj.droppedByBudget)
        assertEquals(1, LorebookEngine.activate(entries, "", Options(maxEntries = 1)).hits.size)
        // 无 id、无 comment 的条目各算一条，不因空键一起保留
        val anon = listOf(LoreEntry(constant = true, content = "e".repeat(40)), LoreEntry(constant = true, content = "f".repeat(40)))
        // Each anonymous entry costs 10 tokens, so a budget of 10 keeps only one.
        assertEquals(1, LorebookEngine.activate(anon, "", Options(tokenBudget = 10)).hits.size)
    }

    @Test
    fun delayAndProbabilityRoll() {
        val d = LoreEntry(id = "d", constant = true, content = "c", delay = 2)
        // With delay 2 the entry stays off at turnSalt 1 and activates at turnSalt 2.
        assertEquals(0, ids(listOf(d), "", Options(turnSalt = 1)).size)
        assertEquals(1, ids(listOf(d), "", Options(turnSalt = 2)).size)
        val p = LoreEntry(id = "p", constant = true, content = "c", probability = 30)
        // A 30 percent roll over 1000 salts should pass about 300 times; 230 to 370 allows for
        // spread, and with probability disabled the entry always fires.
        val passed = (0L until 1000L).count { ids(listOf(p), "", Options(turnSalt = it)).isNotEmpty() }
        assertTrue("$passed", passed in 230..370)
        assertEquals(1, ids(listOf(p), "", Options(turnSalt = 0, probabilityEnabled = false)).size)
    }

    @Test
    fun messageWindowAndSlots() {
        val e = LoreEntry(id = "e", keys = listOf("castle"), content = "后", position = Position.AFTER_CHAT)
        val f = LoreEntry(id = "f", constant = true, content = "前", position = Position.BEFORE_CHAR)
        // scanDepth 2 scans only the last two messages, "x" and "y", so e misses; at depth 3 it
        // hits, and merged puts the BEFORE_CHAR text before the AFTER_CHAT text.
        assertEquals(listOf("f"), LorebookEngine.activate(listOf(e, f), listOf("castle", "x", "y"), scanDepth = 2).hits.map { it.entry.id })
        assertEquals("前\n后", LorebookEngine.activate(listOf(e, f), listOf("castle", "x", "y"), scanDepth = 3).merged())
    }

    @Test
    fun readsAndWritesStWorldInfo() {
        val json = """{"name":"书","entries":{"5":{"key":"龙， dragon","content":"c","disable":true,"selectiveLogic":3,
            "probability":0,"position":"before","order":7},"6":{"uid":9,"keys":["x"],"content":"d","extensions":{"case_sensitive":true}},
            "7":{"key":["y","z"],"content":"e"}}}"""
        val book = LorebookEngine.fromJson(json)!!
        // Entries keep the object's key order; uid 9 replaces the map key "6" as the id.
        val (e5, e9, e7) = book.entries
        assertEquals(listOf("5", "9", "7"), book.entries.map { it.id })
        // A string key splits on both the full-width and the ASCII comma, with spaces trimmed.
        assertEquals(listOf("龙", "dragon"), e5.keys)
        assertEquals(listOf("y", "z"), e7.keys)
        // disable becomes enabled false, selectiveLogic 3 gives AND_ALL, a probability of 0 is
        // read as 100, "before" gives BEFORE_CHAR, and order becomes insertionOrder.
        assertEquals(listOf(false, SelectiveLogic.AND_ALL, 100, Position.BEFORE_CHAR, 7),
            listOf(e5.enabled, e5.selectiveLogic, e5.probability, e5.position, e5.insertionOrder))
        assertTrue(e9.caseSensitive)
        // toJson then fromJson must give back an equal book, and text that does not parse gives
        // null.
        assertEquals(book, LorebookEngine.fromJson(LorebookEngine.toJson(book)))
        assertNull(LorebookEngine.fromJson("garbage"))
    }
}
