/*
 * Checks the persona route and the way persona text reaches a chat request. Tests drive
 * Route.Persona through openRoute and read results back through PersonaEngine and the key-value
 * store. Both getters re-read on each access, so every assertion sees the latest saved state. The
 * screen loads asynchronously, so each step waits with until, which idles the screen before
 * testing its condition. The last test skips the UI entirely. It builds a tavern request with
 * PersonaEngine.buildPrompt and ModeEngine.build, then sends it to a local LlmServer to see which
 * card fields are included.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.startStreamCoroutine
import com.sytalor.writer.domain.ModeEngine
import com.sytalor.writer.domain.PersonaEngine
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.host.Screen
import com.sytalor.writer.idleUntil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Persona jobs through Route.Persona, composed by RootRouteContent behind the gate. */
@RunWith(RobolectricTestRunner::class)
class PersonaRouteTest {
    /**
     * Each test starts from a started app, so PersonaEngine and Store are usable.
     */
    @Before fun start() = appStarted()

    private val cards get() = runBlocking { PersonaEngine.listCards() }
    private val world get() = runBlocking { PersonaEngine.listWorld() }

    /**
     * The seeded card has a fixed id "p1", which later tests compare against the stored default.
     */
    private fun seedCard() = runBlocking {
        PersonaEngine.saveCards(listOf(PersonaEngine.Card(id = "p1", name = "阿青", self = "越女", personality = "寡言", examples = "示例一")))
    }

    /** The screen loads its state in an effect; wait for it, as for AppState's launches. */
    private fun until(s: Screen, cond: () -> Boolean) = idleUntil { s.idle(50).let { cond() } }

    @Test
    fun createCardWithEightFields() {
        val s = openRoute(Route.Persona).screen
        s.click("新建人设卡")
        // Each pair is a field placeholder and the text typed into it. Their order matches the
        // fields compared below: name, scene, self, personality, speech habits, never-say,
        // greeting and examples.
        listOf("例如：沉稳的编辑" to "阿青", "例如：民国北平的一家茶馆" to "吴越", "我是谁" to "越女", "性格特点" to "寡言",
            "常说的话 / 语气" to "嗯", "禁止说的话（防角色漂移）" to "不谈剑谱", "第一句话怎么说" to "你来了",
            "一段示例对话" to "示例一").forEach { (field, text) -> s.click(field).type(text) }
        s.click("保存")
        until(s) { cards.isNotEmpty() && s.has("阿青") }
        val c = cards.single()
        assertEquals(listOf("阿青", "吴越", "越女", "寡言", "嗯", "不谈剑谱", "你来了", "示例一"),
            listOf(c.name, c.scene, c.self, c.personality, c.speechHabits, c.neverSay, c.greeting, c.examples))
    }

    @Test
    fun editAndRemoveCard() {
        seedCard()
        val s = openRoute(Route.Persona).screen
        until(s) { s.has("阿青") }
        // Opening the card and tapping its "寡言" field appends "冷". The test then only requires
        // that personality contains it.
        s.click("阿青").click("寡言").type("冷").click("保存")
        until(s) { cards.single().personality.contains("冷") }
        // Editing keeps the card's id and leaves the untouched self field as it was.
        assertEquals("p1" to "越女", cards.single().let { it.id to it.self })
        s.click("阿青").click("删除这张人设卡")
        until(s) { cards.isEmpty() && !s.has("阿青") }
    }

    @Test
    fun setDoorDefaultAndSections() {
        seedCard()
        val s = openRoute(Route.Persona).screen
        s.click("默认")
        until(s) { s.has("角色对话时带上的人设") }
        s.click("角色对话时带上的人设").click("阿青")
        // Picking the card for the tavern door is stored under "persona_default_tavern" as the
        // card id.
        until(s) { runBlocking { Store.kvGet("persona_default_tavern") } == "p1" }
        // Tapping the "examples" chip deselects it, which writes a sections entry for tavern.
        // Before the tap none needs to exist.
        s.click("examples")
        until(s) { runBlocking { Store.kvGet("persona_sections_tavern") } != null }
        // selectedSections parses the stored value back to every key in SECTION_KEYS except
        // "examples".
        assertEquals(PersonaEngine.SECTION_KEYS - "examples",
            PersonaEngine.selectedSections("tavern", runBlocking { Store.kvGet("persona_sections_tavern") }))
        // The choice applies only to the tavern door, so novel's default stays unset.
        assertTrue(runBlocking { Store.kvGet("persona_default_novel") }.isNullOrBlank())
    }

    @Test
    @Config(qualifiers = "h1000dp")   // the list and the editor below it on one screen
    fun addEditDeleteWorldEntry() {
        val s = openRoute(Route.Persona).screen
        s.click("世界").click("北洋, 一九二八").type("长安").click("这条世界规矩的内容").type("城门戌时落锁")
        // "常驻" sets the entry's always flag, checked as true below.
        s.click("常驻").click("添加条目")
        until(s) { world.isNotEmpty() && s.has("长安 → 城门戌时落锁") }
        assertEquals(Triple("长安", "城门戌时落锁", true), world.single().let { Triple(it.keys, it.content, it.always) })
        val id = world.single().id
        // The content field is found by its current text, and "东" is appended to it.
        s.click("长安 → 城门戌时落锁").click("城门戌时落锁").type("东").click("保存条目")
        until(s) { world.single().content.contains("东") }
        // Saving an edit updates the same entry instead of adding a new one.
        assertEquals(id, world.single().id)
        s.click("删除")
        until(s) { world.isEmpty() }
    }

    @Test
    fun importFromJsonAndAParseError() {
        val s = openRoute(Route.Persona).screen
        // The import maps the JSON's description to self and first_mes to greeting, as the triple
        // below checks.
        s.click("导入").click("粘贴角色卡 JSON").type("""{"name":"小雨","description":"雨夜来客","first_mes":"借个火"}""")
        s.click("解析 / 预览")
        assertTrue(s.has("名字：小雨"))
        s.click("确认导入")
        until(s) { cards.isNotEmpty() }
        assertEquals(Triple("小雨", "雨夜来客", "借个火"), cards.single().let { Triple(it.name, it.self, it.greeting) })
        // Text that is not JSON shows "解析失败" and imports nothing, so the count stays at one card.
        s.click("粘贴角色卡 JSON").type("只是一句话").click("解析 / 预览")
        assertTrue(s.has("解析失败"))
        assertEquals(1, cards.size)
    }

    @Test
    fun personaReachesTheNextRequest() {
        val server = LlmServer().start()
        try {
            seedCard()
            // Only self and personality are selected for tavern, so the examples field must not
            // reach the request.
            runBlocking { PersonaEngine.setDefault("tavern", "p1"); PersonaEngine.setSections("tavern", listOf("self", "personality")) }
            val id = AppState.startChat("tavern", "")
            idleUntil { AppState.sessions.value.any { it.id == id } }
            val session = AppState.current.value!!
            // As startStream assembles the request; send itself stays behind the licence check.
            val persona = runBlocking { PersonaEngine.buildPrompt("tavern", session.title, "你") }
            // The message list, extra context and settings are passed as ModeEngine.build takes
            // them, with the persona text added as personaPrompt.
            val built = ModeEngine.build(session, listOf(Msg("u1", id, "user", "你好", createdAt = 1)), emptyList(), emptyList(),
                null, emptyList(), AppState.settings.value, personaPrompt = persona)
            runBlocking {
                // Calling startStreamCoroutine directly sends the built request to the local
                // server with the test key.
                startStreamCoroutine(Provider("t", "stand-in", server.baseUrl, keys = listOf("sk-test")), session.model, built,
                    "off", StringBuilder(), Ref.LongRef(), session, StringBuilder(), "sk-test")
            }
            // Recorded usage marks the reply as finished, so lastBody then holds the sent request.
            idleUntil { AppState.usage.value.isNotEmpty() }
            listOf("阿青", "越女", "寡言").forEach { assertTrue(it, server.lastBody.contains(it)) }
            assertFalse(server.lastBody.contains("示例一"))
        } finally { server.stop() }
    }
}
