/*
 * Exercises Api against a local LlmServer that accepts only the key "sk-good". The tests cover
 * streaming with and without reasoning effort, a single whole reply, key checks with their error
 * status, and the account balance. Each test instance starts its own server in a field
 * initialiser, and @After stops it. server.lastBody exposes the JSON request the client last sent,
 * so tests can check request fields as well as replies.
 */
package com.sytalor.writer.net

import com.sytalor.writer.core.AppState
import com.sytalor.writer.host.LlmServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * JUnit builds one instance per test method, so each test gets a new server, and its key set
     * decides which keys are answered with 401.
     */
    private val server = LlmServer(keys = setOf("sk-good")).start()
    private val url = server.baseUrl
    private val msgs = listOf(ApiMsg("system", "你是写作助手"), ApiMsg("user", "write a poem"))

    @After
    fun stop() = server.stop()

    @Test
    fun streamDeliversReasoningContentAndUsage() = runBlocking {
        val text = StringBuilder()
        val think = StringBuilder()
        val u = Api.stream(url, "sk-good", "deepseek-chat", msgs, reasoningEffort = "high",
            onDelta = { text.append(it) }, onReasoning = { think.append(it) })
        // The reply is expected to begin with the user's prompt in corner brackets. Reasoning text
        // reaches only the onReasoning callback.
        assertTrue(text.startsWith("「write a poem」") && think.isNotEmpty())
        assertEquals("high", JSONObject(server.lastBody).getString("reasoning_effort"))
        assertTrue(u.prompt > 0 && u.completion > 0 && u.cache == 0)
        // effort off: no reasoning field, no reasoning; the same system prompt is a cache hit
        think.clear()
        val again = Api.stream(url, "sk-good", "deepseek-chat", msgs, onDelta = {}, onReasoning = { think.append(it) })
        assertTrue(!JSONObject(server.lastBody).has("reasoning_effort") && think.isEmpty())
        // The second call sends the same messages, and the test expects 6 cached prompt tokens,
        // where the first call reported 0.
        assertEquals(6, again.cache)
    }

    @Test
    fun onceReturnsWholeReply() = runBlocking {
        val out = Api.once(url, "sk-good", "deepseek-chat", msgs, maxTokens = 100)
        assertTrue(out.startsWith("「write a poem」") && out.contains("你是写作助手"))
        assertEquals(100, JSONObject(server.lastBody).getInt("max_tokens"))
    }

    @Test
    fun badKeyFailsWithStatus() = runBlocking {
        // testKey yields a Result: the model names on success, or an ApiException carrying the
        // HTTP status on failure.
        assertEquals(listOf("deepseek-chat", "deepseek-reasoner"), Api.testKey(url, "sk-good").getOrThrow())
        assertEquals(401, (Api.testKey(url, "sk-bad").exceptionOrNull() as ApiException).status)
        val e = runCatching { Api.stream(url, "sk-bad", "deepseek-chat", msgs, onDelta = {}, onReasoning = {}) }
        assertTrue((e.exceptionOrNull() as ApiException).detail.contains("invalid"))
        // describe() maps the status to its message for the user.
        assertTrue(AppState.describe(e.exceptionOrNull() as ApiException).startsWith("凭证无效或已过期（401）"))
    }

    @Test
    fun balanceDropsAfterUse() = runBlocking {
        assertEquals("CNY 10.00", Api.balance(url, "sk-good"))
        Api.once(url, "sk-good", "deepseek-chat", msgs)
        assertNotEquals("CNY 10.00", Api.balance(url, "sk-good"))
        // A rejected key makes balance return null rather than throw.
        assertEquals(null, Api.balance(url, "sk-bad"))
    }
}
