/*
 * Checks TtsClient against a local TtsServer: how text is cut into speakable chunks, that
 * synthesis writes a wav file reused for the same text and key, and that an empty key ends in an
 * HTTP 401 error. TtsClient.init needs the application before synthesize, which @Before provides.
 */
package com.sytalor.writer.net

import com.sytalor.writer.host.TtsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TtsClientTest {
    private val server = TtsServer().start()

    @Before
    fun init() = TtsClient.init(RuntimeEnvironment.getApplication())

    @After
    fun stop() = server.stop()

    @Test
    fun splitForTtsRules() {
        // 句末标点切句，数字间的点不切，相邻句攒到 target，超长单句独占一段，空白无段
        assertEquals(listOf("你好。再见。", "今天3.5度！", "Go on.", "Stop"), TtsClient.splitForTts(" 你好。再见。今天3.5度！Go on. Stop\n", 8))
        // With a target of 3, a sentence longer than the target stays whole, and the trailing
        // fragment without an end mark is a chunk of its own.
        assertEquals(listOf("一二三四五六。", "七"), TtsClient.splitForTts("一二三四五六。七", 3))
        assertEquals(emptyList<String>(), TtsClient.splitForTts(" \t\n"))
    }

    @Test
    fun synthesizeCachesSpokenAudio() {
        val first = TtsClient.synthesize("你好，世界。", server.baseUrl, "", "", "k1")
        assertTrue(first.file.name.endsWith(".wav") && first.file.length() > 1000)
        val second = TtsClient.synthesize("你好，世界。", server.baseUrl, "", "", "k1")
        assertEquals(first.file, second.file)
        // The server saw the text once, so the second call was answered from the cache.
        assertEquals(listOf("你好，世界。"), server.texts)
    }

    @Test
    fun synthesizeWithoutKeyFails() {
        val e = assertThrows(IllegalStateException::class.java) {
            TtsClient.synthesize("no key", server.baseUrl, "", "", "")
        }
        assertTrue(e.message!!.startsWith("HTTP 401"))
    }
}
