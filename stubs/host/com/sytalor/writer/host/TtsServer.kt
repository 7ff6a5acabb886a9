// Stands in for the TTS service (MiMo's OpenAI-style chat-completions audio API) that net/TtsClient.kt calls.
package com.sytalor.writer.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * 回环地址上的 POST /chat/completions：把 messages 末条的文本交给 espeak-ng 念成 wav
 * （含汉字用 cmn 音色），以 choices[0].message.audio.data（base64）返回。
 * 请求要 mp3，这里没有 mp3 编码器，给的是 wav；TtsClient 按文件头识别。无 key 得 401。
 */
class TtsServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** 收到的待合成文本，按到达顺序。 */
    val texts: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): TtsServer {
        server.createContext("/chat/completions") { ex ->
            try {
                answer(ex)
            } catch (e: org.json.JSONException) {
                runCatching { fail(ex, 400, e.message ?: "bad request") }
            } catch (e: Exception) {
                runCatching { fail(ex, 500, e.message ?: "TTS failed") }
            } finally {
                ex.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(ex: HttpExchange) {
        val key = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer").trim()
        if (ex.requestMethod != "POST") return fail(ex, 405, "Method Not Allowed")
        // Any non-empty key is accepted, unlike the real service, which refuses a key it does not
        // know.
        if (key.isEmpty()) return fail(ex, 401, "Invalid API Key")
        // The request's model and audio.format are never read, so every request gets the same
        // espeak-ng voice choice whatever it asks for.
        val req = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        val msgs = req.getJSONArray("messages")
        val text = msgs.getJSONObject(msgs.length() - 1).getString("content")
        req.getJSONObject("audio").getString("voice") // 缺 audio.voice 即 400，同服务方
        texts.add(text)
        val audio = JSONObject().put("data", Base64.getEncoder().encodeToString(speak(text)))
        val msg = JSONObject().put("role", "assistant").put("audio", audio)
        send(ex, 200, JSONObject().put("choices", JSONArray().put(JSONObject().put("message", msg))))
    }

    private fun speak(text: String): ByteArray {
        val wav = File.createTempFile("tts", ".wav")
        try {
            val voice = if (text.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }) "cmn" else "en"
            val p = ProcessBuilder("espeak-ng", "-v", voice, "-b", "1", "-w", wav.path, "--stdin")
                .redirectErrorStream(true).start()
            p.outputStream.use { it.write(text.toByteArray(Charsets.UTF_8)) }
            val log = p.inputStream.readBytes().toString(Charsets.UTF_8)
            check(p.waitFor() == 0 && wav.length() > 0) { "espeak-ng: $log" }
            return wav.readBytes()
        } finally {
            wav.delete()
        }
    }

    private fun fail(ex: HttpExchange, code: Int, message: String) =
        send(ex, code, JSONObject().put("error", JSONObject().put("message", message)))

    private fun send(ex: HttpExchange, code: Int, json: JSONObject) {
        val b = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(code, b.size.toLong())
        ex.responseBody.write(b)
    }
}
