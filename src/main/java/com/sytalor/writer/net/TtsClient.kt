/*
 * Turns text into a cached local audio file by posting it to a chat-completions style endpoint and
 * decoding the base64 audio in the reply. init must run first: it sets the tts cache directory and
 * reloads the existing files into an LRU deque ordered by modification time, and synthesize throws
 * until then. synthesize cuts long text down to the first piece from splitForTts, then looks for a
 * file whose name starts with the hashed key, and otherwise requests, writes and registers a new
 * file. touch and prune keep the deque and the file times in step and cap the cache at
 * MAX_CACHE_FILES, deleting from the oldest end.
 */
package com.sytalor.writer.net

import android.content.Context
import android.util.Base64
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingDeque
import org.json.JSONArray
import org.json.JSONObject

/**
 * 语音合成客户端（单例）。
 *
 * 音频按 (base_url, model, voice, 切片文本) 的 SHA-256 哈希缓存在 cacheDir/tts/，
 * POST 请求用不上 HTTP 缓存，所以自管一份 LRU 缓存。
 *
 * 合成时同步阻塞、调用方自己走 IO 线程；本类只负责：文本 → 本地音频文件。
 */
object TtsClient {

    /** OpenAI 兼容接口地址。 */
    const val DEFAULT_BASE_URL = "https://api.xiaomimimo.com/v1"

    /** 默认模型名。 */
    const val DEFAULT_MODEL = "mimo-tts"

    /** 默认音色。 */
    const val DEFAULT_VOICE = "stella"

    /** 单次合成的目标字符数。 */
    private const val TARGET_SEGMENT_CHARS = 160

    /** 读取超时（毫秒）。 */
    private const val TIMEOUT_MS = 120_000

    /** 缓存文件数上限。 */
    private const val MAX_CACHE_FILES = 100

    /** 音频缓存根目录；由 init 注入 Application 上下文后可用。 */
    private var cacheDir: File? = null

    /** 中文/英文句末标点，用于切片。 */
    private val sentenceEnd = charArrayOf('。', '！', '？', '；', '.', '!', '?', ';')

    /**
     * Whitespace stripped from the ends of the whole text, of each sentence and of each piece;
     * spaces inside them are kept.
     */
    private val trimNoise = charArrayOf(' ', '\t', '\r', '\n')

    /** 缓存文件队头到队尾按时间，队头最旧。 */
    private val lru = LinkedBlockingDeque<File>()

    /** 注入应用上下文（cacheDir/tts），并把现有缓存文件恢复进 LRU。 */
    fun init(context: Context) {
        val dir = File(context.cacheDir, "tts")
        if (!dir.exists()) dir.mkdirs()
        cacheDir = dir
        // 启动时把磁盘上的现有音频按修改时间重排，使 LRU 顺序与实际一致。
        val files = dir.listFiles { f -> f.isFile && f.name.startsWith("tts_") } ?: emptyArray()
        lru.clear()
        files.sortedBy { it.lastModified() }.forEach { lru.addLast(it) }
        // Restored files beyond the cap are deleted at once, oldest modification time first.
        prune()
    }

    /**
     * 合成一段文本到本地音频文件，返回 TtsClip。
     * 同步阻塞、在调用方 IO 线程执行；网络或服务端错误抛异常。
     *
     * 过长文本只取按句切分后的第一段合成。
     */
    fun synthesize(
        text: String,
        baseUrl: String,
        model: String,
        voice: String,
        apiKey: String,
    ): TtsClip {
        val dir = cacheDir ?: error("TTS 缓存目录尚未初始化")
        // Only text longer than 160 chars is split, and the rest is dropped; the returned clip
        // carries the slice, so callers can tell what was actually spoken.
        val slice = if (text.length > TARGET_SEGMENT_CHARS) {
            splitForTts(text).firstOrNull() ?: text
        } else text

        // 同一段 + 同一组 (base_url, model, voice) 命中缓存，秒播。
        val key = cacheKey(baseUrl, model, voice, slice)
        // Matches on the key prefix alone, since the timestamp suffix differs per file; an entry
        // that is missing or empty on disk falls through to a fresh request.
        lru.firstOrNull { it.name.startsWith("tts_${key}_") }?.let { cached ->
            if (cached.exists() && cached.length() > 0) {
                touch(cached)
                return TtsClip(slice, cached)
            }
        }

        val body = JSONObject().apply {
            put("model", model.ifBlank { DEFAULT_MODEL })
            put("messages", JSONArray().put(
                JSONObject().put("role", "user").put("content", slice)
            ))
            put("audio", JSONObject().apply {
                put("voice", voice.ifBlank { DEFAULT_VOICE })
                put("format", "mp3")
            })
            put("stream", false)
        }

        // A blank base URL falls back to the default, and trailing slashes are removed, so "…/v1/"
        // becomes "…/v1/chat/completions".
        val root = baseUrl.trim().ifBlank { DEFAULT_BASE_URL }.trimEnd('/')
        // /chat/completions 后缀若被用户加上则不重复追加。
        val endpoint = if (root.endsWith("/chat/completions")) root else "$root/chat/completions"

        val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 30_000
            readTimeout = TIMEOUT_MS
            doInput = true
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Authorization", "Bearer $apiKey")
            setRequestProperty("User-Agent", "SytaLor/1.0 (Android)")
        }

        try {
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            // The error text prefers error.message, then a top-level message, then the raw body;
            // if the result is blank, a fixed message is used.
            if (code !in 200..299) {
                val errRaw = try {
                    conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                } catch (e: Exception) {
                    ""
                }
                val detail = try {
                    val j = JSONObject(errRaw)
                    j.optJSONObject("error")?.optString("message", errRaw) ?: j.optString("message", errRaw)
                } catch (e: Exception) {
                    errRaw
                }
                error("HTTP $code：${detail.ifBlank { "TTS 请求失败" }}")
            }

            val raw = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(raw)
            val choices = json.optJSONArray("choices")
            // The audio is read from choices[0].message.audio.data as base64; each missing level
            // ends up as a blank string and throws.
            if (choices == null || choices.length() == 0) error("TTS 返回为空")
            val msg = choices.getJSONObject(0).optJSONObject("message")
            val audio = msg?.optJSONObject("audio")
            val data = audio?.optString("data", "").orEmpty()
            if (data.isBlank()) error("TTS 未返回音频数据")

            val bytes = try {
                Base64.decode(data, Base64.DEFAULT)
            } catch (e: Exception) {
                throw IllegalStateException("音频解码失败", e)
            }
            if (bytes.isEmpty()) error("音频数据为空")

            // 文件名形如 tts_<key>_<ts>.<ext>，按前缀匹配即可命中缓存。
            val ext = if (isWav(bytes)) "wav" else "mp3"
            // The millisecond timestamp keeps names unique, so synthesizing the same key again
            // adds a new file instead of overwriting one.
            val out = File(dir, "tts_${key}_${System.currentTimeMillis()}.$ext")
            out.writeBytes(bytes)
            lru.addLast(out)
            // touch also prunes, so adding a new file can delete the oldest one on disk.
            touch(out)
            return TtsClip(slice, out)
        } finally {
            // 无论成败都断开连接。
            try {
                conn.disconnect()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 把文本按句切分，再把相邻句子攒成不超过 target 字符的片段。
     * 优先在句末标点处切分，避免一句话被拦腰切断；单句本身超过 target 时不硬切，独占一段。
     */
    fun splitForTts(text: String, target: Int = TARGET_SEGMENT_CHARS): List<String> {
        val cleaned = text.trim(*trimNoise)
        if (cleaned.isEmpty()) return emptyList()
        val sentences = mutableListOf<String>()
        val sb = StringBuilder()
        var i = 0
        while (i < cleaned.length) {
            val ch = cleaned[i]
            sb.append(ch)
            // A '.' counts as an end only if it is not flanked by digits on both sides: in "3.14"
            // the dot is kept inside the sentence, but "v1. Next" splits after "v1.".
            val nextIsDigit = (i + 1 < cleaned.length && cleaned[i + 1].isDigit())
            val prevIsDigit = (i > 0 && cleaned[i - 1].isDigit())
            // 点号若被数字夹着（如小数或日期）不当句末；其余句号收尾。
            val isEnd = ch in sentenceEnd && !(ch == '.' && prevIsDigit && nextIsDigit)
            if (isEnd) {
                // Trimming and dropping empties keeps whitespace-only runs between marks from
                // becoming sentences.
                sb.toString().trim(*trimNoise).takeIf { it.isNotEmpty() }?.let { sentences.add(it) }
                sb.setLength(0)
            }
            i++
        }
        // Any trailing text without closing punctuation becomes the last sentence.
        if (sb.isNotEmpty()) sb.toString().trim(*trimNoise).takeIf { it.isNotEmpty() }?.let { sentences.add(it) }
        if (sentences.isEmpty()) sentences.add(cleaned)

        // 句子攒成不超过 target 的片段；放不下的句子另起一段。
        val out = mutableListOf<String>()
        val cur = StringBuilder()
        // Greedy packing with target 160 and sentences of 100, 50 and 30 chars: 100+50=150 fits,
        // 150+30=180 does not, so the output is [150, 30].
        for (s in sentences) {
            if (cur.isEmpty()) cur.append(s)
            else if (cur.length + s.length <= target) cur.append(s)
            else {
                out.add(cur.toString().trim(*trimNoise))
                cur.setLength(0)
                cur.append(s)
            }
            // 已达到 target 就立即收尾，不再拼后续句子。
            if (cur.length >= target) {
                out.add(cur.toString().trim(*trimNoise))
                cur.setLength(0)
            }
        }
        if (cur.isNotEmpty()) out.add(cur.toString().trim(*trimNoise))
        return out.filter { it.isNotEmpty() }
    }

    /** 空实现。 */
    fun stop() {}

    /** (base_url, model, voice, text) SHA-256 十六进制串的前 24 位作缓存文件前缀。 */
    private fun cacheKey(baseUrl: String, model: String, voice: String, text: String): String {
        // The text is not trimmed, so whitespace differences give a different key, while the other
        // three fields ignore surrounding spaces.
        val raw = listOf(baseUrl.trim(), model.trim(), voice.trim(), text).joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // SHA-256 gives 32 bytes, which is 64 hex chars, and the first 24 chars keep 12 bytes of
        // the digest.
        return digest.joinToString("") { "%02x".format(it) }.take(24)
    }

    @Synchronized
    private fun touch(f: File) {
        lru.remove(f)
        // Setting the file time makes init rebuild the same LRU order after a restart.
        f.setLastModified(System.currentTimeMillis())
        lru.addLast(f)
        prune()
    }

    /**
     * Removes from the head, the least recently touched file, until at most 100 remain; a failed
     * delete is ignored and the loop keeps going.
     */
    @Synchronized
    private fun prune() {
        while (lru.size > MAX_CACHE_FILES) {
            try {
                lru.removeFirst().delete()
            } catch (e: Exception) {
            }
        }
    }

    /** 文件头第 0–3 字节为 "RIFF"、第 8–11 字节为 "WAVE" 即视为 wav；用来区分 wav/mp3。 */
    private fun isWav(bytes: ByteArray): Boolean {
        // Fewer than 12 bytes cannot hold both tags, and anything that is not WAV is saved as mp3,
        // the format the request asks for.
        if (bytes.size < 12) return false
        val head = String(bytes, 0, 4, Charsets.US_ASCII)
        val tag = String(bytes, 8, 4, Charsets.US_ASCII)
        return head == "RIFF" && tag == "WAVE"
    }
}
