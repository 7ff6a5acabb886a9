// Stands in for the LLM provider: the OpenAI-style chat-completions HTTP API (DeepSeek's shape) that net/Api.kt speaks.
package com.sytalor.writer.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * 回环地址上的小服务，只有 Api 用到的端点与字段：
 * POST /chat/completions（SSE 流式或整段）、GET /models、GET /user/balance。
 * 回答全由请求算出：思考 = 对请求的清点，正文 = 复述最后一条用户消息并引系统提示首行。
 * keys 之外的 key 得 401；余额 = credit 减去已服务 token 数 × 0.001。
 */
class LlmServer(
    private val keys: Set<String> = setOf("sk-test"),
    private val models: List<String> = listOf("deepseek-chat", "deepseek-reasoner"),
    private val credit: Double = 10.0,
    port: Int = 0,
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val pool = Executors.newCachedThreadPool()
    private var lastSystem: String? = null
    private var served = 0L

    /** 最近一次 /chat/completions 的请求体原文。 */
    @Volatile
    var lastBody: String = ""
        private set

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): LlmServer {
        server.executor = pool
        server.createContext("/chat/completions") { ex -> handle(ex, "POST") { chat(ex) } }
        server.createContext("/models") { ex ->
            handle(ex, "GET") {
                send(ex, 200, JSONObject().put("data", JSONArray(models.map { JSONObject().put("id", it) })))
            }
        }
        server.createContext("/user/balance") { ex ->
            handle(ex, "GET") {
                val total = "%.2f".format(Locale.ROOT, credit - synchronized(this) { served } * 0.001)
                val info = JSONObject().put("currency", "CNY").put("total_balance", total)
                send(ex, 200, JSONObject().put("balance_infos", JSONArray().put(info)))
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange, method: String, body: () -> Unit) {
        try {
            val key = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer").trim()
            when {
                ex.requestMethod != method -> fail(ex, 405, "Method Not Allowed", "invalid_request_error")
                key !in keys -> fail(ex, 401, "Authentication Fails, Your api key: ****${key.takeLast(4)} is invalid", "authentication_error")
                else -> body()
            }
        } catch (_: IOException) {
            // 客户端中途断开
        } finally {
            ex.close()
        }
    }

    private fun chat(ex: HttpExchange) {
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        lastBody = raw
        val req = runCatching { JSONObject(raw) }.getOrNull()
            ?: return fail(ex, 400, "Failed to deserialize the JSON body", "invalid_request_error")
        val arr = req.optJSONArray("messages") ?: JSONArray()
        val msgs = (0 until arr.length()).map { arr.getJSONObject(it) }
        if (msgs.isEmpty()) return fail(ex, 400, "messages must not be empty", "invalid_request_error")
        val sys = msgs.filter { it.optString("role") == "system" }.joinToString("\n") { it.optString("content") }
        val user = msgs.lastOrNull { it.optString("role") == "user" }?.optString("content").orEmpty()

        // The model name is never checked against models, so any model gets an answer, where the
        // real service refuses an unknown one.
        val thinks = req.optString("model").contains("reasoner") || req.has("reasoning_effort")
        val reasoning = if (thinks) "共 ${msgs.size} 条消息；系统提示 ${count(sys)} 词，最后一问 ${count(user)} 词。" else ""
        var content = "「$user」共 ${count(user)} 词。" + if (sys.isBlank()) "" else "依据：${sys.lineSequence().first().take(40)}"
        // 系统提示限定了字数（如“4 到 10 个字”）时照做：取用户原文首行（去掉说话人）的前若干字。
        Regex("(\\d+) 到 (\\d+) 个字").find(sys)?.let { m ->
            content = user.lineSequence().first().substringAfter("：").take(m.groupValues[2].toInt())
        }
        // 字符数不少于 token 数，按字符截断即不超 max_tokens
        if (req.has("max_tokens")) content = content.take(req.getInt("max_tokens"))
        val prompt = msgs.sumOf { count(it.optString("content")) }
        val completion = count(reasoning) + count(content)
        // 同一系统提示再次到来算作命中前缀缓存
        val cache = synchronized(this) {
            served += prompt + completion
            (if (sys.isNotBlank() && sys == lastSystem) count(sys) else 0).also { lastSystem = sys }
        }

        if (!req.optBoolean("stream")) {
            // The non-streamed reply holds only role and content. It has no usage, id or
            // finish_reason, and no reasoning_content even when thinks is true, all of which the
            // real API returns.
            val msg = JSONObject().put("role", "assistant").put("content", content)
            return send(ex, 200, JSONObject().put("choices", JSONArray().put(JSONObject().put("message", msg))))
        }
        ex.responseHeaders.set("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        fun event(data: Any) {
            out.write("data: $data\n\n".toByteArray(Charsets.UTF_8))
            out.flush()
        }
        fun deltas(field: String, text: String) = text.chunked(6).forEach {
            // Each chunk holds only a delta: no id, model or finish_reason, and no final chunk
            // with a finish reason, unlike the real stream.
            event(JSONObject().put("choices", JSONArray().put(JSONObject().put("delta", JSONObject().put(field, it)))))
        }
        deltas("reasoning_content", reasoning)
        deltas("content", content)
        if (req.optJSONObject("stream_options")?.optBoolean("include_usage") == true) {
            val usage = JSONObject().put("prompt_tokens", prompt).put("completion_tokens", completion)
                .put("prompt_cache_hit_tokens", cache)
            event(JSONObject().put("choices", JSONArray()).put("usage", usage))
        }
        event("[DONE]")
    }

    /** 粗略 token 数：每个汉字一个，其余字母数字连成的词一个。 */
    private fun count(s: String) = TOKEN.findAll(s).count()

    private fun fail(ex: HttpExchange, code: Int, message: String, type: String) =
        send(ex, code, JSONObject().put("error", JSONObject().put("message", message).put("type", type)))

    private fun send(ex: HttpExchange, code: Int, json: JSONObject) {
        val b = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(code, b.size.toLong())
        ex.responseBody.write(b)
    }

    private companion object {
        val TOKEN = Regex("\\p{IsHan}|[\\p{L}\\p{N}&&[^\\p{IsHan}]]+")
    }
}
