/*
 * Drives the tavern screen's character cards and world books through the route harness and checks
 * the results in AppState's characters, worlds and entries flows. seedCard and seedWorld insert
 * data through AppState before the route is composed, waiting until each save shows up. Two tests
 * build a tavern prompt with ModeEngine.build. One of them also sends that prompt through
 * startStreamCoroutine to a local LlmServer and checks which card fields and world entries reach
 * the request body.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.CharacterCard
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.WorldBook
import com.sytalor.writer.core.WorldEntry
import com.sytalor.writer.core.startStreamCoroutine
import com.sytalor.writer.domain.ModeEngine
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.idleUntil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tavern jobs through Route.Tavern, composed by RootRouteContent behind the gate. */
@RunWith(RobolectricTestRunner::class)
class TavernRouteTest {
    /**
     * Only the test that starts a server sets this, so stop skips the others.
     */
    private var llm: LlmServer? = null

    @Before fun start() = appStarted()
    @After fun stop() { llm?.stop() }

    private fun seedCard() {
        // The fixed id c1 lets later tests check that an edit keeps the id and that a chat gets an
        // id of its own.
        AppState.saveCharacter(CharacterCard("c1", "林月", "剑", "白衣剑客", "冷淡少言", "江南客栈", "来了？坐。", createdAt = 1))
        idleUntil { AppState.characters.value.isNotEmpty() }
    }

    private fun seedWorld(vararg entries: WorldEntry) {
        // One save at a time, the world last: each save reloads the entries it read, so saves that
        // overlap can leave an older list behind.
        entries.forEach { e -> AppState.saveEntry(e); idleUntil { AppState.entries.value.any { it.id == e.id } } }
        AppState.saveWorld(WorldBook("w1", "九州", "大陆", 1))
        // The entry count must match what was seeded; when nothing is seeded, only the world is
        // waited for.
        idleUntil { AppState.worlds.value.isNotEmpty() && AppState.entries.value.size == entries.size }
    }

    @Test
    fun createCardRefusingABlankName() {
        val s = openRoute(Route.Tavern).screen
        // Saving with a blank name leaves the editor open, as its 角色设定 title shows.
        s.click("新角色").click("保存").idle()
        assertTrue(s.has("角色设定"))
        // The name is typed with spaces around it and read back as 林月, so saving trims it.
        s.click("名字").type(" 林月 ").click("头像字符").type("剑").click("身份与外貌").type("白衣剑客")
            .click("性格与说话方式").type("冷淡").click("默认场景").type("客栈").click("开场白").type("来了？").click("保存")
        idleUntil { AppState.characters.value.isNotEmpty() }
        val c = AppState.characters.value.single()
        assertEquals(listOf("林月", "剑", "白衣剑客", "冷淡", "客栈", "来了？"),
            listOf(c.name, c.emoji, c.description, c.personality, c.scenario, c.greeting))
        idleUntil { s.idle().has("林月") && !s.has("角色设定") }
    }

    @Test
    fun aNewCardKeepsWhatIsTypedWhenTheListChanges() {
        val s = openRoute(Route.Tavern).screen
        s.click("新角色").click("名字").type("林月")
        // A card saved from outside changes the list while the editor is open, and the name typed
        // so far must survive that recomposition.
        AppState.saveCharacter(CharacterCard("c2", "苏晴", createdAt = 2))
        idleUntil { AppState.characters.value.isNotEmpty() }
        s.idle().click("保存")
        idleUntil { AppState.characters.value.size == 2 }
        // The new card gets its own id rather than reusing c2's.
        assertTrue(AppState.characters.value.any { it.name == "林月" && it.id != "c2" })
    }

    @Test
    fun editCard() {
        seedCard()
        val s = openRoute(Route.Tavern).screen
        // Typing goes into the existing scenario text, so only containment of 夜 is checked.
        s.click("编辑").click("江南客栈").type("夜").click("保存")
        idleUntil { AppState.characters.value.single().scenario.contains("夜") }
        assertEquals("c1", AppState.characters.value.single().id)
    }

    @Test
    fun deleteCard() {
        seedCard()
        openRoute(Route.Tavern).screen.click("编辑").click("删除这张卡")
        idleUntil { AppState.characters.value.isEmpty() }
    }

    @Test
    fun startChatOpensASessionWithTheGreeting() {
        seedCard()
        val r = openRoute(Route.Tavern)
        r.screen.click("开始对话")
        idleUntil { (r.top as? Route.ChatRoute)?.id == AppState.current.value?.id && r.screen.idle().has("来了？坐。") }
        val s = AppState.current.value!!
        // The session gets a fresh id rather than the card's, and activeChar records which card it
        // uses.
        assertNotEquals("c1", s.id)
        assertEquals("tavern", s.mode)
        assertEquals("c1", AppState.activeChar.value)
        // The greeting is the only message, stored as an assistant turn.
        assertEquals(listOf("assistant" to "来了？坐。"), AppState.messages.value.map { it.role to it.content })
    }

    @Test
    fun createAndDeleteWorldBook() {
        val s = openRoute(Route.Tavern).screen
        s.click("世界书").click("新世界书").click("名称").type("九州").click("一句话说明").type("大陆").click("建好")
        idleUntil { AppState.worlds.value.isNotEmpty() }
        assertEquals("九州" to "大陆", AppState.worlds.value.single().let { it.name to it.description })
        s.click("九州").click("删除世界书")
        idleUntil { AppState.worlds.value.isEmpty() }
    }

    @Test
    fun addTwoEntries() {
        seedWorld()
        val s = openRoute(Route.Tavern).screen
        s.click("世界书").click("九州")
        // Entries are typed as keys|content; the second entry uses the full-width bar and keeps
        // the comma-joined keys whole.
        s.click("新增：关键词|内容").type("长安|长安是都城").click("添加条目")
        idleUntil { AppState.entries.value.size == 1 }
        s.click("新增：关键词|内容").type("洛阳，东都｜洛阳有牡丹").click("添加条目")
        idleUntil { AppState.entries.value.size == 2 && s.idle().has("洛阳，东都 → 洛阳有牡丹") }
        assertEquals(setOf("长安" to "长安是都城", "洛阳，东都" to "洛阳有牡丹"),
            AppState.entries.value.map { it.keys to it.content }.toSet())
        // New entries belong to the world that is open, w1.
        assertTrue(AppState.entries.value.all { it.worldId == "w1" })
    }

    @Test
    fun editAndDeleteAnEntry() {
        seedWorld(WorldEntry("e1", "w1", "长安", "长安是都城"), WorldEntry("e2", "w1", "洛阳", "洛阳有牡丹", priority = 1))
        val s = openRoute(Route.Tavern).screen
        // Tapping a row opens its editor, whose field shows keys|content.
        s.click("世界书").click("九州").click("长安 → 长安是都城").click("长安|长安是都城").type("东").click("保存条目")
        idleUntil { AppState.entries.value.first { it.id == "e1" }.content.contains("东") }
        assertEquals(2, AppState.entries.value.size)
        s.click("删除")   // the first row: 洛阳, by priority
        idleUntil { AppState.entries.value.map { it.id } == listOf("e1") }
    }

    @Test
    fun anEntryHitInTheNewestOfLongMessagesReachesThePrompt() {
        seedWorld(WorldEntry("e1", "w1", "长安", "城门戌时落锁"))
        val s = Session("s1", "夜谈", "tavern", "deepseek-chat", "", 1, 1)
        // Five 2000-character messages come first, and only the newest message names 长安.
        val history = List(5) { Msg("m$it", "s1", "user", "风".repeat(2000), createdAt = 1) } + Msg("m5", "s1", "user", "进长安", createdAt = 2)
        val built = ModeEngine.build(s, history, emptyList(), emptyList(), null, AppState.entries.value, AppState.settings.value)
        // The hit entry's content must be in the first built message.
        assertTrue(built.first().content.contains("城门戌时落锁"))
    }

    @Test
    fun tavernRequestCarriesTheCardAndTheHitEntry() {
        val server = LlmServer().start().also { llm = it }
        seedCard()
        // e2 is seeded so that an entry no message mentions can be checked to stay out.
        seedWorld(WorldEntry("e1", "w1", "长安", "城门戌时落锁"), WorldEntry("e2", "w1", "洛阳", "洛阳有牡丹"))
        val r = openRoute(Route.Tavern)
        r.screen.click("开始对话")
        idleUntil { AppState.messages.value.isNotEmpty() }
        // As startStream assembles a tavern request; send itself stays behind the licence check.
        val s = AppState.current.value!!
        // This adds an unsaved user turn that names 长安 but not 洛阳.
        val history = AppState.messages.value + Msg("u1", s.id, "user", "我们今晚进长安吧", createdAt = 2)
        val built = ModeEngine.build(s, history, emptyList(), emptyList(), AppState.activeCharacter(),
            AppState.entries.value, AppState.settings.value)
        runBlocking {
            startStreamCoroutine(Provider("t", "stand-in", server.baseUrl, keys = listOf("sk-test")), s.model, built,
                "off", StringBuilder(), Ref.LongRef(), s, StringBuilder(), "sk-test")
        }
        // A usage record appears after the request, so lastBody is read only once it exists.
        idleUntil { AppState.usage.value.isNotEmpty() }
        listOf("林月", "白衣剑客", "冷淡少言", "江南客栈", "城门戌时落锁").forEach { assertTrue(it, server.lastBody.contains(it)) }
        // 洛阳 appears nowhere in the history, so e2's content must be absent.
        assertFalse(server.lastBody.contains("洛阳有牡丹"))
    }
}
