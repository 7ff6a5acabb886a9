/*
 * Drives AppState and Store together under Robolectric: each test waits for app start, calls
 * AppState actions, then uses idleUntil to wait until the state flows show the result before
 * asserting. Store is also read or written directly, to seed rows or to check what reached the
 * database. The streaming test starts a local LlmServer, which the After hook stops.
 */
package com.sytalor.writer.core

import com.sytalor.writer.appStarted
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.idleUntil
import com.sytalor.writer.domain.Pricing
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The core jobs through AppState and Store, as YCApp joins them. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private var llm: LlmServer? = null

    @Before fun start() = appStarted()
    @After fun stop() { llm?.stop() }

    /**
     * Returns only once the new session appears in AppState.sessions, so later steps can open, pin
     * or write to it.
     */
    private fun newChat(mode: String = "novel"): String =
        AppState.startChat(mode, "").also { id -> idleUntil { AppState.sessions.value.any { it.id == id } } }

    @Test
    fun sessionsStartOpenRenamePinDelete() {
        val a = newChat()
        val b = newChat("tavern")
        // Rows go straight into Store; the wait after openSession checks that both were loaded
        // into AppState.messages.
        runBlocking {
            Store.insertMessage(Msg("m1", a, "user", "你好", createdAt = 1))
            Store.insertMessage(Msg("m2", a, "assistant", "在", createdAt = 2, sortIndex = 1))
        }
        AppState.openSession(a)
        idleUntil { AppState.current.value?.id == a && AppState.messages.value.size == 2 }
        AppState.renameSession(a, "第一章")
        idleUntil { AppState.sessions.value.any { it.title == "第一章" } }
        assertEquals("第一章", AppState.current.value?.title)
        assertEquals(2, AppState.sessions.value.first { it.id == a }.msgCount)
        AppState.pinSession(a, true)
        // Pinning must move a to the head of the list and also mark the open session as pinned;
        // unpinning must let b lead the list again.
        idleUntil { AppState.sessions.value.first().let { it.id == a && it.pinned } && AppState.current.value!!.pinned }
        AppState.pinSession(a, false)
        idleUntil { AppState.sessions.value.first().id == b && !AppState.current.value!!.pinned }
        // Deleting the open session must clear current and remove its messages from Store.
        AppState.deleteSession(a)
        idleUntil { AppState.sessions.value.none { it.id == a } }
        assertNull(AppState.current.value)
        assertTrue(runBlocking { Store.messages(a) }.isEmpty())
    }

    @Test
    fun settingsSurviveANewStart() {
        AppState.updateSettings { it.copy(appearance = "light", fontScale = 1.2f, recallDays = 4) }
        // Waits until the stored settings row holds the new values, so the reload below reads
        // persisted data.
        idleUntil { runBlocking { Store.kvGet("settings") }?.contains("light") == true }
        // Resetting the in-memory settings and rerunning AppStateInit imitates a new start, so the
        // asserted values can only come from storage.
        AppState._settings.value = Settings()
        AppState.scope.launch { AppStateInit().run() }
        idleUntil { AppState.settings.value.appearance == "light" }
        assertEquals(1.2f, AppState.settings.value.fontScale)
        assertEquals(4, AppState.settings.value.recallDays)
    }

    @Test
    fun providerKeysAreStoredSealedAndReadBackOpen() {
        AppState.saveProvider(Provider("p1", "测试", "http://127.0.0.1:9", keys = listOf("sk-one", "sk-two")))
        idleUntil { AppState.providers.value.any { it.id == "p1" } }
        var raw = ""
        Store.db().read { d ->
            d.rawQuery("SELECT keys_json FROM providers WHERE id=?", arrayOf("p1")).use { it.moveToFirst(); raw = it.getString(0) }
        }
        // The stored JSON must not contain a key in plain text, and each of the two keys must
        // carry a "v1:" marker, yet AppState.providers gives both back readable and in order.
        assertFalse(raw.contains("sk-one"))
        assertEquals(2, Regex("\"v1:").findAll(raw).count())
        assertEquals(listOf("sk-one", "sk-two"), AppState.providers.value.first { it.id == "p1" }.keys)
    }

    @Test
    fun memoriesSaveMoveDelete() {
        val s = newChat()
        AppState.saveMemory(Memory("g1", "global", null, "world", "世界", "设定一", 1, 1))
        idleUntil { AppState.memGlobal.value.any { it.id == "g1" } }
        // Same scope and title: updated in place, keeping the first id.
        AppState.saveMemory(Memory("g2", "global", null, "world", "世界", "设定二", 2, 2))
        idleUntil { AppState.memGlobal.value.singleOrNull()?.content == "设定二" }
        assertEquals("g1", AppState.memGlobal.value.single().id)
        // The memory must attach to the session that newChat left current.
        AppState.moveMemory(AppState.memGlobal.value.single(), toGlobal = false)
        idleUntil { AppState.memSession.value.any { it.id == "g1" } }
        assertEquals(s, AppState.memSession.value.single().sessionId)
        assertTrue(AppState.memGlobal.value.isEmpty())
        AppState.moveMemory(AppState.memSession.value.single(), toGlobal = true)
        idleUntil { AppState.memGlobal.value.any { it.id == "g1" } && AppState.memSession.value.isEmpty() }
        AppState.deleteMemory("g1")
        idleUntil { AppState.memGlobal.value.isEmpty() }
    }

    @Test
    fun charactersWorldsAndEntries() {
        AppState.saveCharacter(CharacterCard("c1", "林", "🗡", greeting = "你好", createdAt = 1))
        idleUntil { AppState.characters.value.size == 1 }
        AppState.saveWorld(WorldBook("w1", "大陆", "修仙界", 1))
        idleUntil { AppState.characters.value.size == 1 && AppState.worlds.value.size == 1 }
        assertEquals("你好", AppState.characters.value.single().greeting)
        AppState.saveEntry(WorldEntry("e1", "w1", "剑", "剑气纵横", priority = 1))
        idleUntil { AppState.entries.value.size == 1 }
        AppState.saveEntry(WorldEntry("e2", "w1", "丹", "丹药", priority = 2))
        idleUntil { AppState.entries.value.size == 2 }
        // e2 has priority 2 and e1 priority 1, and e2 must be listed first.
        assertEquals("e2", AppState.entries.value.first().id)
        AppState.deleteEntry("e1", "w1")
        idleUntil { AppState.entries.value.map { it.id } == listOf("e2") }
        AppState.deleteWorld("w1")
        AppState.deleteCharacter("c1")
        idleUntil { AppState.worlds.value.isEmpty() && AppState.characters.value.isEmpty() }
        // Deleting the world must also remove its entries from Store.
        assertTrue(runBlocking { Store.worldEntries("w1") }.isEmpty())
    }

    @Test
    fun streamedReplyLogsUsageWithItsCost() {
        val server = LlmServer().start().also { llm = it }
        val s = newChat()
        val session = AppState.current.value!!
        val p = Provider("t", "stand-in", server.baseUrl, keys = listOf("sk-test"))
        val reply = StringBuilder()
        // runBlocking waits for the whole streamed reply; the usage row is written afterwards, so
        // idleUntil waits for it.
        runBlocking {
            startStreamCoroutine(p, "deepseek-chat", listOf(com.sytalor.writer.net.ApiMsg("user", "写一句开头")), "off",
                reply, Ref.LongRef(), session, StringBuilder(), "sk-test")
        }
        idleUntil { AppState.usage.value.isNotEmpty() }
        val row = AppState.usage.value.single()
        assertEquals(s, row.sessionId)
        // The logged cost must equal Pricing.cost for the logged token counts under default
        // prices, within 1e-12 for rounding.
        assertEquals(Pricing.cost("deepseek-chat", row.promptTokens, row.completionTokens, Pricing.defaults), row.cost, 1e-12)
        assertTrue(row.cost > 0)
        // The stored assistant message must match exactly the text collected into reply.
        assertEquals(reply.toString(), runBlocking { Store.messages(s) }.single { it.role == "assistant" }.content)
    }

    @Test
    fun recalledMessageKeepsABackupAndIsRestored() {
        val s = newChat()
        val m = Msg("r1", s, "assistant", "原文", createdAt = Ids.now())
        runBlocking { Store.insertMessage(m) }
        AppState.openSession(s)
        idleUntil { AppState.messages.value.size == 1 }
        // 30 × 86,400,000 ms is 30 days, so a copy created that long ago must not be recallable.
        assertFalse(AppState.canRecall(m.copy(createdAt = Ids.now() - 30L * 86_400_000L)))
        AppState.recallMsg(m)
        // Recall swaps the content for the notice text and keeps the original in a recall backup,
        // and a recalled message cannot be recalled again.
        idleUntil { AppState.messages.value.single().content == "该消息已撤回" }
        assertEquals("原文", runBlocking { Store.recallBackup("r1") }?.content)
        assertFalse(AppState.canRecall(AppState.messages.value.single()))
        // Restoring puts the original text back and removes the backup row.
        AppState.restoreFromBackup("r1")
        idleUntil { AppState.messages.value.single().content == "原文" }
        assertNull(runBlocking { Store.recallBackup("r1") })
    }

    @Test
    fun licenceClaimFailsOnAnyCode() {
        val app = RuntimeEnvironment.getApplication()
        // Both a well-formed code and an empty string must fail with a non-blank message, and the
        // licence stays inactive.
        for (code in listOf("ABCD-EFGH-JKLM-NPQR-STUV", "")) {
            val r = runBlocking { License.claim(code, app) }
            assertTrue(r is License.ClaimResult.Fail && r.message.isNotBlank())
        }
        assertFalse(License.isActive(app))
    }
}
