/*
 * Checks the memory route and the automatic memory and title requests that follow finished
 * replies. A session "s1" is stored and made current before each test, so session-scoped memories
 * belong to it. Memories are seeded through AppState.saveMemory, and the route is opened with
 * openRoute. Results are read back from AppState's two lists, memGlobal and memSession. The last
 * test points the current provider at a local LlmServer and feeds two rounds through finishStream.
 * Because the server's answer reflects what it is sent, the test can steer the extraction.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Store
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.idleUntil
import com.sytalor.writer.net.TokenUsage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 10: memories from Route.Memory; automatic memory and the title request after two rounds. */
@RunWith(RobolectricTestRunner::class)
class MemoryRouteTest {
    private val session = Session("s1", "新的对话", "novel", "deepseek-chat", "local", 1, 1)

    /**
     * Storing the session and also setting _current is needed so the route's "本次对话" tab and new
     * session memories resolve to "s1".
     */
    @Before fun start() {
        appStarted()
        runBlocking { Store.upsertSession(session) }
        AppState._current.value = session
    }

    private fun saved(vararg ms: Memory) {
        ms.forEach { AppState.saveMemory(it) }
        // Saving is asynchronous, so this waits until the two lists together hold as many entries
        // as were passed in. For world and plot that is 1 global plus 1 session, which equals 2.
        idleUntil { AppState.memGlobal.value.size + AppState.memSession.value.size == ms.size }
    }

    /**
     * A global memory has no session id, while plot is tied to "s1"; the two shown titles are
     * built from kind and title, for example "世界观 · 大陆".
     */
    private val world = Memory("g1", "global", null, "world", "大陆", "修仙界", 1, 1)
    private val plot = Memory("m1", "session", "s1", "plot", "雨夜", "林舟离家", 1, 1)

    @Test
    fun listsGlobalAndSessionMemories() {
        saved(world, plot)
        val s = openRoute(Route.Memory).screen
        // The route opens on the cross-session tab, so only the global memory shows at first.
        assertTrue(s.has("世界观 · 大陆") && !s.has("剧情 · 雨夜"))
        s.click("本次对话")
        assertTrue(s.has("剧情 · 雨夜") && s.has("林舟离家") && !s.has("世界观 · 大陆"))
    }

    @Test
    fun addOneOfEach() {
        val s = openRoute(Route.Memory).screen
        // The first "添加" opens the panel; clickLastOf hits the panel's own confirm button, which
        // shares that label.
        s.click("添加").click("标题，例如 主角性格").type("主角").clickLastOf("添加")
        assertTrue(s.has("添加记忆"))  // empty content: refused, the panel stays
        s.click("内容").type("林舟，左手有疤").clickLastOf("添加")
        idleUntil { AppState.memGlobal.value.any { it.title == "主角" && it.content == "林舟，左手有疤" && it.source == "manual" } }
        // With "存为跨会话" toggled, the saved memory lands in memSession under "s1", as the wait below
        // requires.
        s.click("添加").click("存为跨会话").click("标题，例如 主角性格").type("伏笔")
        s.click("内容").type("玉佩会发光").clickLastOf("添加")
        idleUntil { AppState.memSession.value.any { it.title == "伏笔" && it.sessionId == "s1" } }
        // A manual memory added without a chosen kind is listed as "设定 · 主角" in the global tab.
        assertTrue(s.idle().has("设定 · 主角"))
    }

    @Test
    fun editOne() {
        saved(world)
        openRoute(Route.Memory).screen.click("世界观 · 大陆").replaceText("修仙界", "灵气复苏的修仙界").click("保存")
        idleUntil { AppState.memGlobal.value.single().content == "灵气复苏的修仙界" }
    }

    @Test
    fun deleteOne() {
        saved(world)
        openRoute(Route.Memory).screen.click("世界观 · 大陆").click("删除")
        idleUntil { AppState.memGlobal.value.isEmpty() }
    }

    @Test
    fun moveFromSessionToGlobalAndBack() {
        saved(plot)
        val s = openRoute(Route.Memory).screen
        s.click("本次对话").click("剧情 · 雨夜").click("改为跨会话")
        // Moving keeps the id "m1" and removes the entry from the session list.
        idleUntil { AppState.memGlobal.value.singleOrNull()?.id == "m1" && AppState.memSession.value.isEmpty() }
        s.click("跨会话").click("剧情 · 雨夜").click("改为仅本次对话")
        idleUntil { AppState.memSession.value.singleOrNull()?.sessionId == "s1" && AppState.memGlobal.value.isEmpty() }
    }

    @Test
    fun automaticMemoryAfterTwoRoundsAndTheTitleRequest() {
        val server = LlmServer().start()
        try {
            AppState.saveProvider(Provider("local", "本地", server.baseUrl, keys = listOf("sk-test")))
            AppState.updateSettings { it.copy(providerId = "local") }
            idleUntil { AppState.provider()?.id == "local" }
            // One round appends a user message directly to _messages, then ends a reply with "好的"
            // and a token count. idleUntil { true } gives the follow-up launches one idle pass.
            fun round(i: Int, text: String) {
                AppState._messages.value += Msg("u$i", "s1", "user", text, createdAt = i.toLong())
                runBlocking { AppState.finishStream(session, "deepseek-chat", "好的", "", TokenUsage(10, 2, 0)) }
                idleUntil { true }
            }
            round(0, "第一章写林舟离家。")
            // An empty lastBody shows no request reached the server after the first round.
            assertTrue(server.lastBody.isEmpty())  // after one round nothing is asked
            // The stand-in echoes the conversation, so the array in it comes back as the model's answer.
            round(1, """记下这条设定 [{"scope":"session","kind":"plot","title":"雨夜","content":"林舟在雨夜离家"}]""")
            idleUntil { AppState.memSession.value.any { it.title == "雨夜" && it.content == "林舟在雨夜离家" && it.source == "auto" } }
            // The title request carries the conversation as "用户：" lines. Its answer, trimmed to
            // the asked length, becomes the session title without the final full stop.
            assertTrue(server.lastBody.contains("为下面的对话起一个中文标题") && server.lastBody.contains("用户：第一章写林舟离家。"))
            // The stand-in keeps to the asked length: the title is made from the first message.
            idleUntil { AppState.current.value?.title == "第一章写林舟离家" }
        } finally {
            // The server is stopped even when an assertion fails, so its port is not left open for
            // later tests.
            server.stop()
        }
    }
}
