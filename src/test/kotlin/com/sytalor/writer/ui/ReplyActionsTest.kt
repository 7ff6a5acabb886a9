package com.sytalor.writer.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.sytalor.writer.MainActivity
import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.StreamState
import com.sytalor.writer.core.startStreamCoroutine
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.host.TtsServer
import com.sytalor.writer.idleUntil
import com.sytalor.writer.net.ApiMsg
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.Bitmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** A reply's actions and reading aloud, on the chat route behind the gate, against the TTS stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReplyActionsTest {
    private val tts = TtsServer().start()

    @Before fun start() = appStarted()

    @After fun stop() = tts.stop()

    /** A session whose reply is [content], opened on its chat route. */
    private fun reply(content: String): RouteScreen {
        val id = AppState.startChat("novel", "")
        idleUntil { AppState.sessions.value.any { it.id == id } }
        runBlocking {
            Store.insertMessage(Msg("u", id, "user", "念一段", createdAt = Ids.now()))
            Store.insertMessage(Msg("a", id, "assistant", content, createdAt = Ids.now(), sortIndex = 1))
        }
        AppState.openSession(id)
        idleUntil { AppState.messages.value.size == 2 }
        return openRoute(Route.ChatRoute(id)).also { r -> idleUntil { r.screen.idle().has(content) } }
    }

    /** The pixels of the node showing [text], as rendered now. */
    private fun RouteScreen.pixels(text: String): List<Int> {
        val b = screen.find(text).boundsInWindow
        val bmp = Bitmap.makeFromImage(screen.host.render())
        return (b.left.toInt() until b.right.toInt()).flatMap { x -> (b.top.toInt() until b.bottom.toInt()).map { y -> bmp.getColor(x, y) } }
    }

    @Test
    fun copyShareAndLike() {
        val r = reply("第一句。")
        r.screen.click("复制")
        val clip = r.screen.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("第一句。", clip.primaryClip!!.getItemAt(0).text.toString())
        r.screen.click("分享")
        val chooser = shadowOf(r.screen.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        assertEquals("第一句。", send.getStringExtra(Intent.EXTRA_TEXT))
        // Like toggles: the thumb takes the accent colour and gives it back (pixels read once the ripple is gone).
        fun like() = r.screen.click("喜欢").idle(1000).let { r.pixels("喜欢") }
        val liked = like()
        assertTrue(like() != liked)
        assertEquals(liked, like())
    }

    @Test
    fun aReplyIsReadAloud() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        AppState.updateSettings { it.copy(ttsBaseUrl = tts.baseUrl, ttsApiKey = "k") }
        val r = reply("第一句。第二句。")
        // The idle speaker is drawn in the button's tint: more than one colour in its box.
        assertTrue(r.pixels("朗读").distinct().size > 1)
        r.screen.click("朗读")
        idleUntil { r.screen.idle().let { players.isNotEmpty() } }
        assertEquals(listOf("第一句。第二句。"), tts.texts)
        val clip = File(r.screen.activity.cacheDir, "tts").listFiles()!!.single()
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertEquals(DataSource.toDataSource(clip.path), players.single().dataSource)
        // The button shows the wave while the clip plays, and the speaker again once it has ended.
        assertTrue(!r.screen.has("朗读"))
        idleUntil { r.screen.idle(100).has("朗读") }
    }

    @Test
    fun aNewerAutoReadKeepsPlayingWhenTheOneItInterruptedEnds() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // A TTS service that holds the first request until the newer reply plays, then fails it.
        val arrived = CountDownLatch(1)
        val held = CountDownLatch(1)
        val answered = CountDownLatch(1)
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/chat/completions") { ex -> arrived.countDown(); held.await(); ex.sendResponseHeaders(503, -1); ex.close(); answered.countDown() }
            start()
        }
        try {
            val app = RuntimeEnvironment.getApplication()
            val settings = AppState.settings.value.copy(ttsApiKey = "k")
            AutoRead.speak(app, "第一句。", settings.copy(ttsBaseUrl = "http://127.0.0.1:${slow.address.port}"))
            while (arrived.count > 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
            AutoRead.speak(app, "第二句。", settings.copy(ttsBaseUrl = tts.baseUrl))
            idleUntil { players.singleOrNull()?.state == ShadowMediaPlayer.State.STARTED }
            held.countDown()
            answered.await()
            // The interrupted run ends on the main thread; the looper's clock stays put, so the clip has not ended.
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        } finally {
            slow.stop(0)
        }
    }

    @Test
    fun readingAloudWithoutAKeyAsksForOne() {
        val r = reply("第一句。")
        r.screen.click("朗读")
        assertEquals("请先在设置 → 语音 → 朗读音色里配置 API Key", ShadowToast.getTextOfLatestToast())
        assertTrue(tts.texts.isEmpty())
    }

    @Test
    fun autoReadSpeaksANewReply() {
        val llm = LlmServer().start()
        try {
            // Root registers the auto-read as the app starts (it stays on the licence gate).
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val p = Provider("t", "stand-in", llm.baseUrl, keys = listOf("sk-test"))
            AppState.updateSettings { it.copy(autoRead = true, ttsBaseUrl = tts.baseUrl, ttsApiKey = "k") }
            val id = AppState.startChat("novel", "")
            idleUntil { AppState.sessions.value.any { it.id == id } }
            val s = AppState.current.value!!
            // What startStream does once past the licence check.
            AppState._stream.value = StreamState(true, s.id, model = "deepseek-chat", startedAt = Ids.now())
            val sb = StringBuilder()
            runBlocking { startStreamCoroutine(p, "deepseek-chat", listOf(ApiMsg("user", "写下去")), "off", sb, Ref.LongRef(), s, StringBuilder(), "sk-test") }
            idleUntil { tts.texts.isNotEmpty() }
            assertEquals(listOf(sb.toString()), tts.texts)
        } finally {
            llm.stop()
        }
    }
}
