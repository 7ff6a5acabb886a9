/*
 * Wraps an OpenAI-style chat HTTP API using HttpURLConnection and org.json. endpoint builds each
 * URL, open prepares a POST connection, and errorOf turns a failed reply into a message. stream
 * and once both go through these helpers and throw ApiException on a non-2xx status; stream parses
 * server-sent event lines into callbacks and returns token usage, while once reads a single JSON
 * reply. testKey and balance build their own GET connections and report any failure as
 * Result.failure or null instead of throwing. Every public call runs on Dispatchers.IO and
 * disconnects in a finally block.
 */
package com.sytalor.writer.net

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** OpenAI 兼容厂商的薄封装：SSE 流式对话 / 非流式整段 / 拉模型列表 / 测 key / 余额 */
object Api {

    internal fun endpoint(baseUrl: String, path: String): String {
        var b = baseUrl.trim().ifEmpty { "https://api.deepseek.com" }
        while (b.endsWith("/")) b = b.dropLast(1)
        return if (b.endsWith("/chat/completions") && path == "/chat/completions") b else b.removeSuffix("/chat/completions") + path
    }

    /**
     * Only configures the request; the network is first touched when the caller opens the output
     * stream or reads responseCode. The read timeout defaults to 180 s for long streams, and once
     * passes 120 s.
     */
    internal fun open(urlStr: String, apiKey: String, timeoutRead: Int = 180_000): HttpURLConnection{
        val c = URL(urlStr).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.connectTimeout = 30_000
        c.readTimeout = timeoutRead
        c.doInput = true
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        c.setRequestProperty("Accept", "text/event-stream")
        c.setRequestProperty("Authorization", "Bearer $apiKey")
        c.setRequestProperty("User-Agent", "SytaLor/1.0 (Android)")
        return c
    }

    /**
     * Reads the error body, preferring error.message, then a top-level message, then the raw text.
     * A blank result becomes "HTTP <code>". Read and parse failures degrade to the raw text rather
     * than throwing.
     */
    internal fun errorOf(conn: HttpURLConnection): String {
        val raw = try {
            conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        } catch (e: Exception) {
            ""
        }
        return try {
            val err = JSONObject(raw)
            err.optJSONObject("error")?.optString("message", raw) ?: err.optString("message", raw)
        } catch (e: Exception) {
            raw
        }.ifBlank { "HTTP ${conn.responseCode}" }
    }

    /** 流式对话。onDelta 在 IO 线程逐段回调正文增量；取消靠协程取消（读循环轮询 ensureActive）。 */
    suspend fun stream(
        baseUrl: String,
        apiKey: String,
        model: String,
        messages: List<ApiMsg>,
        temperature: Double = 1.0,
        wantUsage: Boolean = true,
        reasoningEffort: String = "off",
        onDelta: (String) -> Unit,
        onReasoning: (String) -> Unit,
    ): TokenUsage = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("model", model)
            put("stream", true)
            put("temperature", temperature)
            val arr = JSONArray()
            for (m in messages) arr.put(JSONObject().put("role", m.role).put("content", m.content))
            put("messages", arr)
            // Any value other than medium, high or max, including the default "off", leaves the
            // field out entirely.
            if (reasoningEffort in setOf("medium", "high", "max")) put("reasoning_effort", reasoningEffort)
            // Asks the server to send a final chunk carrying usage, which the loop below reads.
            if (wantUsage) put("stream_options", JSONObject().put("include_usage", true))
        }
        val c = open(endpoint(baseUrl, "/chat/completions"), apiKey)
        try {
            // Writing and closing the body must happen before responseCode, which sends the
            // request and waits for the status.
            c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = c.responseCode
            if (code !in 200..299) throw ApiException(code, errorOf(c))
            // Stays all zeros if the server never sends a usage chunk.
            var usage = TokenUsage(0, 0, 0)
            val reader = BufferedReader(InputStreamReader(c.inputStream, Charsets.UTF_8))
            try {
                // 读到 [DONE] 或已拿到用量后，读流中断不再视为失败
                var sawDone = false
                while (true) {
                    val line = try {
                        reader.readLine() ?: break
                    } catch (e: IOException) {
                        // A dropped connection after the stream has finished is treated as the
                        // normal end. It is still thrown if neither [DONE] nor nonzero prompt
                        // tokens has arrived yet.
                        if (sawDone || usage.prompt != 0) break else throw e
                    }
                    // Cancellation is checked only after a line arrives, so a stalled read blocks
                    // until the read timeout.
                    coroutineContext.ensureActive()
                    val t = line.trim()
                    // Event names, SSE comments and blank keep-alive lines are skipped.
                    if (!t.startsWith("data:")) continue
                    val data = t.removePrefix("data:").trim()
                    // [DONE] does not end the loop; reading continues to EOF so a usage chunk sent
                    // afterwards is still captured.
                    if (data == "[DONE]") {
                        sawDone = true
                        continue
                    }
                    if (data.isEmpty()) continue
                    try {
                        val obj = JSONObject(data)
                        // Each usage chunk replaces the last one. Cache hits prefer
                        // prompt_cache_hit_tokens and fall back to cached_tokens.
                        obj.optJSONObject("usage")?.let { u ->
                            usage = TokenUsage(
                                u.optInt("prompt_tokens", 0),
                                u.optInt("completion_tokens", 0),
                                u.optInt("prompt_cache_hit_tokens", u.optInt("cached_tokens", 0))
                            )
                        }
                        // Exceptions thrown by onDelta or onReasoning are also caught here and
                        // ignored, so reading goes on.
                        try {
                            val choices = obj.optJSONArray("choices")
                            if (choices != null && choices.length() > 0) {
                                // This continue skips to the next line of the outer read loop when
                                // the first choice has no delta.
                                val delta = choices.getJSONObject(0).optJSONObject("delta") ?: continue
                                // Within one chunk, reasoning text is delivered before content
                                // text.
                                delta.optString("reasoning_content", "").let { if (it.isNotEmpty()) onReasoning(it) }
                                delta.optString("content", "").let { if (it.isNotEmpty()) onDelta(it) }
                            }
                        } catch (_: Exception) {
                        }
                    } catch (_: Exception) {
                        // 畸形块跳过
                    }
                }
            } finally {
                try {
                    reader.close()
                } catch (_: Exception) {
                }
            }
            usage
        } finally {
            // Runs even after ApiException or cancellation, so the socket is released on every
            // path.
            runCatching { c.disconnect() }
        }
    }

    /** 非流式单次补全，返回整段文本。 */
    suspend fun once(
        baseUrl: String,
        apiKey: String,
        model: String,
        messages: List<ApiMsg>,
        temperature: Double = 0.3,
        maxTokens: Int = 700,
    ): String = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("model", model)
            put("stream", false)
            put("temperature", temperature)
            // Caps the reply length, unlike stream, which sends no limit.
            put("max_tokens", maxTokens)
            val arr = JSONArray()
            for (m in messages) arr.put(JSONObject().put("role", m.role).put("content", m.content))
            put("messages", arr)
        }
        val c = open(endpoint(baseUrl, "/chat/completions"), apiKey, 120_000)
        try {
            c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = c.responseCode
            if (code !in 200..299) throw ApiException(code, errorOf(c))
            val json = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val choices = JSONObject(json).optJSONArray("choices")
            // Returns an empty string when there are no choices or the first choice has no
            // message.
            if (choices == null || choices.length() == 0) ""
            else choices.getJSONObject(0).optJSONObject("message")?.optString("content", "") ?: ""
        } finally {
            runCatching { c.disconnect() }
        }
    }

    /** 测试 key + 拉模型列表。 */
    suspend fun testKey(baseUrl: String, apiKey: String): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            // A plain GET with only the Authorization header; it sends no body or JSON headers.
            val c = (URL(endpoint(baseUrl, "/models")).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 20_000
                readTimeout = 20_000
                setRequestProperty("Authorization", "Bearer $apiKey")
            }
            try {
                val code = c.responseCode
                // Thrown inside the outer try, so it reaches the caller as Result.failure, not as
                // an exception.
                if (code !in 200..299) throw ApiException(code, errorOf(c))
                val json = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val out = mutableListOf<String>()
                try {
                    val data = JSONObject(json).optJSONArray("data")
                    // Collects each model id in order. A body that is not JSON, or has no data
                    // array, still succeeds with an empty list.
                    if (data != null) for (i in 0 until data.length()) out.add(data.getJSONObject(i).optString("id"))
                } catch (_: Exception) {
                }
                Result.success<List<String>>(out)
            } finally {
                c.disconnect()
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** DeepSeek 余额 */
    suspend fun balance(baseUrl: String, apiKey: String): String? = withContext(Dispatchers.IO) {
        try {
            // Any base containing "deepseek" is replaced by the fixed host; other bases only lose
            // trailing slashes.
            val b = if (baseUrl.contains("deepseek")) "https://api.deepseek.com" else baseUrl.trimEnd('/')
            val c = (URL("$b/user/balance").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 15_000
                readTimeout = 15_000
                setRequestProperty("Authorization", "Bearer $apiKey")
            }
            try {
                val code = c.responseCode
                // Only a 2xx body is read; any other status gives null.
                val json = if (code in 200..299) c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() } else ""
                if (code in 200..299) {
                    // Formats the first balance_infos entry as currency, a space, then total, for
                    // example "CNY 12.50". A missing array gives null, and an empty one throws
                    // inside the try and also ends as null.
                    JSONObject(json).optJSONArray("balance_infos")?.getJSONObject(0)
                        ?.let { it.optString("currency", "CNY") + " " + it.optString("total_balance", "?") }
                } else null
            } finally {
                c.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
