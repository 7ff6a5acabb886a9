/*
 * Drives the chat route through openRoute against a local LlmServer while the licence gate is
 * still closed, so sends made through the UI stop at that check. Tests that need a reply set
 * AppState._stream themselves and call startStreamCoroutine directly. chat() seeds and opens a
 * session. stream() runs one reply to its end. heldStream() runs a reply as AppState's cancellable
 * job and blocks it at its first text, so the test can act mid-stream. Assertions read AppState's
 * flows, the Store and the screen's semantics nodes, and they poll with idleUntil because stores
 * and streams finish off the main looper.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.StreamState
import com.sytalor.writer.core.regenerate
import com.sytalor.writer.core.startStreamCoroutine
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.host.Screen
import com.sytalor.writer.idleUntil
import com.sytalor.writer.net.ApiMsg
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat route's jobs, composed through RootRouteContent behind the gate, against the LLM stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatRouteTest {
    private val llm = LlmServer().start()
    private val provider = Provider("t", "stand-in", llm.baseUrl, keys = listOf("sk-test"))

    /**
     * Registers the local server as provider "t" and selects it, then waits for the selection to
     * show in AppState.
     */
    @Before fun start() {
        appStarted()
        AppState.saveProvider(provider)
        AppState.updateSettings { it.copy(providerId = "t") }
        idleUntil { AppState.provider()?.id == "t" }
    }

    @After fun stop() = llm.stop()

    /** A session of [n] messages (user / assistant in turn), opened; its chat route on screen. */
    private fun chat(n: Int = 2): Pair<Session, RouteScreen> {
        // startChat returns the id, but the session reaches AppState.sessions later, hence the
        // wait.
        val id = AppState.startChat("novel", "")
        idleUntil { AppState.sessions.value.any { it.id == id } }
        runBlocking {
            // Messages alternate user and assistant by index, read 第1条, 第2条 and so on, and take
            // the index as sortIndex. For n = 2 that gives user 第1条 and assistant 第2条.
            for (i in 0 until n) Store.insertMessage(Msg("m$i", id, if (i % 2 == 0) "user" else "assistant", "第${i + 1}条",
                createdAt = Ids.now(), sortIndex = i.toLong()))
        }
        AppState.openSession(id)
        idleUntil { AppState.messages.value.size == n }
        val r = openRoute(Route.ChatRoute(id))
        // The last message's text on screen shows that the whole list has been rendered, not just
        // loaded into AppState.
        idleUntil { r.screen.idle().has("第${n}条") }
        return AppState.current.value!! to r
    }

    /** What startStream does once past the licence check: the stream state, then startStreamCoroutine. */
    private fun stream(s: Session, model: String = "deepseek-chat", key: String = "sk-test"): String {
        // The stream state is set by hand because this helper starts past the point where
        // startStream would set it.
        AppState._stream.value = StreamState(true, s.id, model = model, startedAt = Ids.now())
        val sb = StringBuilder()
        // runBlocking waits for the whole reply. sb collects the streamed text, which is returned
        // so tests can look for it on screen.
        runBlocking { startStreamCoroutine(provider.copy(keys = listOf(key)), model, listOf(ApiMsg("user", "写下去")), "off", sb, Ref.LongRef(), s, StringBuilder(), key) }
        return sb.toString()
    }

    /**
     * A stream run as AppState's job, as startStream does; the stand-in answers at once, so its reading
     * thread is held at the first text shown until the latch is counted down.
     */
    private fun heldStream(s: Session, sb: StringBuilder = StringBuilder()): Pair<Job, CountDownLatch> {
        AppState._stream.value = StreamState(true, s.id, model = "deepseek-chat", startedAt = Ids.now())
        val held = CountDownLatch(1)
        // Dispatchers.Unconfined resumes this collector inline on whichever thread sets the first
        // non-empty text, so held.await() blocks that very thread.
        CoroutineScope(Dispatchers.Unconfined).launch { AppState.stream.first { it.text.isNotEmpty() }; held.await() }
        val job = AppState.scope.launch { startStreamCoroutine(provider, "deepseek-chat", listOf(ApiMsg("user", "写下去")), "off", sb, Ref.LongRef(), s, StringBuilder(), "sk-test") }
        // Puts this job into AppState's private streamJob by reflection, so the route's stop acts
        // on it.
        AppState::class.java.getDeclaredField("streamJob").apply { isAccessible = true }.set(AppState, job)
        // Busy-waits until the first text has arrived, so the caller's taps and route changes land
        // while the reply is held part-way.
        while (AppState._stream.value.text.isEmpty()) Thread.sleep(5)
        return job to held
    }

    /** Taps the [nth] label-less button right of [text] on its row (send / stop, model menu, attach). */
    private fun Screen.tapRightOf(text: String, nth: Int = 0): Screen {
        val b = find(text).boundsInWindow
        // A candidate is a clickable node with no text of its own that starts at or right of the
        // anchor's right edge and overlaps the anchor's vertical band. Sorting by left edge makes
        // nth count outward from the anchor, so nth = 1 on 智能搜索 takes the second button along.
        val n = nodes().filter {
            it.config.contains(SemanticsActions.OnClick) && texts(it).isEmpty() &&
                it.boundsInWindow.left >= b.right && it.boundsInWindow.top < b.bottom && it.boundsInWindow.bottom > b.top
        }.sortedBy { it.boundsInWindow.left }[nth]
        return tap(n.boundsInWindow.center)
    }

    private fun Screen.longPress(text: String): Screen {
        val at = find(text).boundsInWindow.center
        host.scene.sendPointerEvent(PointerEventType.Press, at, type = PointerType.Touch)
        // Holding for 800 ms of looper clock before release outlasts the long-press timeout, so
        // the gesture counts as a long press, not a tap.
        idle(800)
        host.scene.sendPointerEvent(PointerEventType.Release, at, type = PointerType.Touch)
        host.requestFrame()
        return idle()
    }

    @Test
    fun streamedReplyIsShownStoredAndCosted() {
        val (s, r) = chat()
        val reply = stream(s)
        idleUntil { AppState.usage.value.isNotEmpty() && r.screen.idle().has(reply) }
        val row = AppState.usage.value.single()
        // The screen must show the usage row's cost formatted by the same money function.
        assertTrue(row.cost > 0 && r.screen.has(money(row.cost)))
        assertEquals(reply, runBlocking { Store.messages(s.id) }.last().content)
    }

    @Test
    fun sendIsRefusedBehindTheGateAndEmptyOrBusySendsNothing() {
        val (s, r) = chat()
        r.screen.click("发消息或按住说话").type("   ")
        // Typing only spaces shows no send button, so blank input cannot be sent.
        assertFalse(r.screen.has("↑"))
        r.screen.type("继续")
        r.screen.click("↑")
        // Behind the gate the send is refused with a banner, yet the typed text leaves the
        // composer.
        assertTrue(AppState.banner.value!!.isNotBlank() && !r.screen.has("继续"))
        idleUntil { true }
        // Still only the two seeded messages: the refused send stored nothing.
        assertEquals(2, runBlocking { Store.messages(s.id) }.size)
        // With a stream marked as running for this session, send answers with the busy banner
        // instead.
        AppState._stream.value = StreamState(true, s.id)
        AppState.send("再来")
        assertEquals("正在生成，先停一下", AppState.banner.value)
    }

    @Test
    fun stopKeepsThePartialReply() {
        val (s, r) = chat()
        val sb = StringBuilder()
        val (job, held) = heldStream(s, sb)
        // While a stream runs, the first label-less button right of the composer is the stop
        // button.
        r.screen.idle().tapRightOf("发消息或按住说话")
        held.countDown()
        // The job completes only after the held thread is released, so the loop keeps pumping the
        // looper until then.
        while (!job.isCompleted) r.screen.idle().also { Thread.sleep(5) }
        assertEquals("已停止，已保存已生成的部分", AppState.banner.value)
        idleUntil { r.screen.idle().has("继续生成") }
        // The stored last message equals everything sb received before the stop.
        assertEquals(sb.toString(), runBlocking { Store.messages(s.id) }.last().content)
    }

    @Test
    fun aNewChatStartedDuringAStreamSendsItsTextOnceThePartIsKeptWithItsOwnSession() {
        val (s, r) = chat()
        AppState.send("试")   // behind the gate, send ends at the licence check
        val gate = AppState.banner.value
        val (job, held) = heldStream(s)
        // Back on Home, the composer starts a chat: startChat, then its route on top.
        r.stack.add(Route.Home)
        r.screen.idle(1000)
        // Runs the composer's start-chat action with text directly. It pushes the new chat's route
        // while the old stream is still held.
        StartChatAndPush(r.stack, mutableStateOf(true))("novel", "新的一段")
        val id = (r.top as Route.ChatRoute).id
        // Time enough for the new chat to reach send, were it not waiting for the stopped stream.
        repeat(20) { r.screen.idle(); Thread.sleep(10) }
        held.countDown()
        val end = System.currentTimeMillis() + 10_000
        // Waits until the stream job has ended and the banner is back to the gate message, which
        // comes from the new chat's send.
        while (!job.isCompleted || AppState.banner.value != gate) {
            check(System.currentTimeMillis() < end) { "banner: ${AppState.banner.value}" }
            r.screen.idle(); Thread.sleep(5)
        }
        // The text met the licence check, not the running stream; the part follows its own session's messages.
        assertEquals(id, AppState.current.value?.id)
        // The new chat holds no messages: its text met the gate and was not stored.
        assertTrue(AppState.messages.value.isEmpty())
        // The old session gets sort indexes 0, 1 and 2: the two seeded messages plus the kept
        // partial reply.
        assertEquals(listOf(0L, 1L, 2L), runBlocking { Store.messages(s.id) }.map { it.sortIndex })
    }

    @Test
    fun aFailedStreamStoresAndBillsNothing() {
        val (s, _) = chat()
        // The server rejects this key, so the stream fails with the 401 banner.
        stream(s, key = "sk-bad")
        assertEquals("凭证无效或已过期（401）：检查 API Key，或重新登录账号", AppState.banner.value)
        idleUntil { true }
        assertEquals(2, runBlocking { Store.messages(s.id) }.size)
        // No usage row is written for the failed stream.
        assertTrue(AppState.usage.value.isEmpty())
    }

    @Test
    fun regenerateReplacesTheLastReply() {
        val (s, r) = chat()
        r.screen.click("重新生成")
        // Tapping 重新生成 behind the gate only raises a banner, and the old reply stays on screen.
        assertTrue(AppState.banner.value!!.isNotBlank())
        idleUntil { true }
        assertTrue(r.screen.has("第2条"))
        // Past the licence check regenerate drops the last reply and streams a new one.
        runBlocking { regenerate(AppState.messages.value.last(), s, "") }
        val reply = stream(s)
        idleUntil { r.screen.idle().has(reply) }
        // The old second reply is gone, and the new one follows 第1条.
        assertEquals(listOf("第1条", reply), runBlocking { Store.messages(s.id) }.map { it.content })
    }

    @Test
    fun reasoningShowsAndIsTranslated() {
        // With cotLang set, the reasoning of a deepseek-reasoner reply gets a translation stored
        // on the message.
        AppState.updateSettings { it.copy(cotLang = "English") }
        val (s, r) = chat()
        stream(s, "deepseek-reasoner")
        idleUntil { AppState.messages.value.last().reasoningTranslated.isNotBlank() }
        val m = AppState.messages.value.last()
        r.screen.idle().click("展开")
        assertTrue(r.screen.has(m.reasoningTranslated))
        r.screen.click("查看原文")
        assertTrue(r.screen.has(m.reasoning) && r.screen.has("查看译文"))
    }

    @Test
    fun modeModelEffortAndSearchAreKept() {
        val (_, r) = chat()
        r.screen.click("新的对话").click("deepseek-reasoner")
        idleUntil { AppState.current.value?.model == "deepseek-reasoner" }
        // The first button right of 智能搜索 opens the model menu. Picking Pro switches the current
        // session's mode to tavern.
        r.screen.idle(500).tapRightOf("智能搜索").idle(500).click("模型：专家 (Pro)")
        assertEquals("已选专家模型（Pro）", AppState.banner.value)
        idleUntil { AppState.current.value?.mode == "tavern" }
        // Menus open and close with animations on the looper clock.
        r.screen.idle(500).click("深度思考").idle(500).click("高").idle(500)
        r.screen.click("智能搜索")
        // Effort and search are persisted in the key-value store as thinking_effort = high and
        // web_search = 1.
        idleUntil { runBlocking { Store.kvGet("thinking_effort") == "high" && Store.kvGet("web_search") == "1" } }
    }

    @Test
    fun recalledMessageShowsItsPlaceholderAndIsRestored() {
        val (s, r) = chat()
        r.screen.longPress("第1条").click("撤回")
        idleUntil { r.screen.idle().has("该消息已撤回") }
        r.screen.longPress("该消息已撤回").click("原文")
        idleUntil { r.screen.idle().has("撤回前原文") && r.screen.has("第1条") }
        r.screen.click("恢复原文")
        idleUntil { r.screen.idle().has("第1条") && !r.screen.has("该消息已撤回") }
        assertEquals("第1条", runBlocking { Store.messages(s.id) }.first().content)
    }

    @Test
    fun earlierMessagesAreShownOnRequest() {
        val (_, r) = chat(14)
        // With 14 messages the list does not show the early ones, so 第2条 is absent at first.
        assertFalse(r.screen.has("第2条"))
        // The list opens at its end: scroll to its top, where the button is.
        r.screen.nodes().first { it.config.contains(SemanticsActions.ScrollToIndex) }.config[SemanticsActions.ScrollToIndex].action!!(0)
        r.screen.idle(500)
        r.screen.click("显示更早的消息")
        assertTrue(r.screen.idle().has("第2条") && !r.screen.has("显示更早的消息"))
    }

    @Test
    fun attachmentsArePickedCopiedAndRemoved() {
        val (_, r) = chat()
        val img = File.createTempFile("pic", ".png").apply { writeText("png") }
        // The property makes the picker hand back this file. The finally block clears it so later
        // tests see a cancelled picker.
        System.setProperty("yc.picker.getMultipleContents", img.path)
        try {
            r.screen.tapRightOf("智能搜索", 1).click("图片")
            idleUntil { r.screen.idle().has(img.name) }
        } finally {
            System.clearProperty("yc.picker.getMultipleContents")
        }
        // The picked file is copied into cacheDir/attachments, and single() requires exactly one
        // copy there.
        val copy = File(r.screen.activity.cacheDir, "attachments").listFiles()!!.single()
        assertEquals("png", copy.readText())
        r.screen.click(" ✕")
        // Removing the chip also deletes the cached copy.
        assertFalse(r.screen.has(img.name) || copy.exists())
    }

    @Test
    fun menuOpensRenameAndTheDeleteDialog() {
        val (s, r) = chat()
        // The label-less button right of the title opens the session menu. Its items set the
        // route's deleteTarget or renameTarget, which are read here.
        r.screen.tapRightOf("新的对话").click("删除记录")
        assertEquals(s.id, r.deleteTarget.value?.id)
        r.screen.tapRightOf("新的对话").click("改名")
        assertEquals(s.id, r.renameTarget.value?.id)
    }
}
