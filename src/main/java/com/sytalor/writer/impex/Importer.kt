/*
 * Imports conversations from a zip archive opened through a content Uri into the local Store.
 * importZip unpacks every entry into memory, keeping JSON texts and image bytes by base name, then
 * passes each JSON text to extract, which walks the tree and turns each object holding a mapping
 * or a message array into a Found. Images are matched to each Found by name. Each conversation
 * whose extId is not yet marked imported becomes a new Session with its messages. Progress goes
 * out through the callback, and problems are gathered into the returned Report rather than thrown.
 */
package com.sytalor.writer.impex

import android.content.Context
import android.net.Uri
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Store
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 官方导出包导入器。
 *
 * 不写死某个平台的固定结构：递归扫描包内所有 JSON，按“消息数组特征”识别对话；
 * 全部解析失败时才返回明确错误。去重：同一 extId 不重复导入。
 */
object Importer {

    /**
     * One recognised conversation before it is stored; messages still carry an empty session id,
     * and images starts empty until attachImages fills it with matching (base name, bytes) pairs.
     */
    data class Found(
        val extId: String,
        val title: String,
        val modeHint: String,
        val messages: List<Msg>,
        val images: List<Pair<String, ByteArray>>
    )

    /**
     * Outcome of one import; conversations counts every Found, including those later skipped, and
     * errors holds user-facing messages collected instead of exceptions.
     */
    data class Report(
        val conversations: Int = 0,
        val imported: Int = 0,
        val skipped: Int = 0,
        val messageCount: Int = 0,
        val imageCount: Int = 0,
        val bytes: Long = 0,
        val errors: List<String> = emptyList()
    )

    /**
     * Runs entirely on the IO dispatcher, so it may be called from the main thread; onProgress
     * receives a label and a fraction in 0..1.
     */
    suspend fun importZip(
        context: Context,
        uri: Uri,
        modeOverride: String?,
        onProgress: (String, Float) -> Unit
    ): Report = withContext(Dispatchers.IO) {
        /**
         * Errors accumulate across all three phases (unzip, parse, write) and are returned
         * together in the Report.
         */
        val errors = mutableListOf<String>()
        /**
         * Counts decompressed bytes read, reported even when unzipping fails partway.
         */
        var bytes = 0L
        // 先把所有 JSON 读出来（稳健：不假设固定路径/文件名）
        val jsonEntries = mutableListOf<Pair<String, String>>() // name, text
        /**
         * Image bytes are kept in memory under their base name, so only the name is available
         * later for matching.
         */
        val images = mutableListOf<Pair<String, ByteArray>>()
        try {
            // A null stream from the resolver skips the block and returns a Report that holds only
            // the open error.
            context.contentResolver.openInputStream(uri)?.let { input ->
                ZipInputStream(input.buffered()).use { zip ->
                    var entry = zip.nextEntry
                    var total = 0L
                    while (entry != null) {
                        val path = entry.name ?: ""
                        val lower = path.lowercase()
                        // Directory entries carry no data, so they are skipped before any read.
                        if (entry.isDirectory) { entry = zip.nextEntry; continue }
                        // The size cap sums decompressed bytes over all entries; an entry is read
                        // only until the sum passes it.
                        val buf = java.io.ByteArrayOutputStream()
                        val chunk = ByteArray(64 * 1024)
                        var n = zip.read(chunk)
                        // The inner loop stops at end of entry (n is -1) or once the running total
                        // passes the cap. At most one further 64 KiB chunk can be buffered beyond
                        // the cap.
                        while (n >= 0 && total + buf.size() <= 209_715_200L) { buf.write(chunk, 0, n); n = zip.read(chunk) }
                        val data = buf.toByteArray()
                        bytes += data.size
                        total += data.size
                        // 解压总量上限 200MB
                        if (total > 209_715_200L) {
                            errors.add("压缩包超过 200MB，已中断解析")
                            break
                        }
                        onProgress("解压 $path", 0.3f)
                        when {
                            lower.endsWith(".json") -> {
                                val base = path.substringAfterLast('/')
                                // Files named user.json or account.json are never parsed, wherever
                                // they sit in the archive.
                                if (base != "user.json" && base != "account.json") {
                                    jsonEntries.add(base to String(data, Charsets.UTF_8))
                                }
                            }
                            lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
                                    lower.endsWith(".png") || lower.endsWith(".webp") ->
                                images.add(path.substringAfterLast('/') to data)
                        }
                        zip.closeEntry()
                        entry = zip.nextEntry
                    }
                }
            } ?: return@withContext Report(errors = listOf("无法打开所选文件"))
        } catch (e: Exception) {
            // Any exception while unzipping discards everything collected so far and ends the
            // import with only the bytes count and the error.
            errors.add("解压失败：${e.message ?: e.javaClass.simpleName}")
            return@withContext Report(bytes = bytes, errors = errors)
        }
        // 结构识别
        onProgress("解析对话结构", 0.5f)
        val found = mutableListOf<Found>()
        for ((name, text) in jsonEntries) {
            try {
                val extracted = extract(text)
                if (extracted.isNotEmpty()) {
                    for (f in extracted) found.add(attachImages(f, images))
                } else if (name in jsonNames) {
                    errors.add("$name 里没找到对话数据")
                }
            } catch (e: Exception) {
                // Malformed JSON throws from extract and is recorded per file, so one bad file
                // does not stop the others.
                errors.add("$name 解析失败：${e.message ?: ""}")
            }
        }
        if (found.isEmpty()) {
            return@withContext Report(bytes = bytes, errors = errors + "没有找到可导入的对话")
        }
        // 去重并写入
        var imported = 0
        var skipped = 0
        var msgCount = 0
        var imgCount = 0
        /**
         * Conversations are written in title order. Progress runs from 0.5 to 1; for example, with
         * 4 found, the second (idx 1) reports 0.5 + 0.5 * 2 / 4 = 0.75.
         */
        found.sortedBy { it.title }.forEachIndexed { idx, f ->
            onProgress("导入 ${f.title}", 0.5f + 0.5f * (idx + 1) / found.size)
            // An extId already marked by Store counts as skipped and gets no new session.
            if (Store.hasImported(f.extId)) { skipped++; return@forEachIndexed }
            try {
                val mode = resolveMode(modeOverride, f)
                val now = Ids.now()
                val sid = Ids.new("s")
                val msgs = mutableListOf<Msg>()
                // A single counter orders the image message and the conversation messages, so the
                // image message always gets sortIndex 0.
                var i = 0L
                // 官方图片保存后作为会话开头的图片消息引用
                if (f.images.isNotEmpty()) {
                    val imgAsst = StringBuilder("【从官方导出还原的原图】\n")
                    for ((name, data) in f.images) {
                        val path = saveImage(context, sid, name, data)
                        imgAsst.append("[[img:$path]]\n")
                    }
                    // All images of one conversation go into one assistant message, one
                    // [[img:path]] marker per line, placed before the conversation itself.
                    msgs.add(Msg(Ids.new("m"), sid, "assistant", imgAsst.toString(),
                        "", now, sortIndex = i++, source = "imported"))
                    imgCount += f.images.size
                }
                for (m in f.messages) {
                    // Fresh ids, the new session id and sequential sortIndex values replace
                    // whatever extract assigned.
                    msgs.add(m.copy(id = Ids.new("m"), sessionId = sid, sortIndex = i++, source = "imported"))
                }
                if (msgs.isEmpty()) { skipped++; return@forEachIndexed }
                // Blank titles get a fallback, and titles are cut to 60 characters.
                val title = f.title.ifBlank { "导入的对话" }.take(60)
                Store.upsertSession(Session(
                    id = sid, title = title, mode = mode,
                    model = if (mode == "tavern") "deepseek-reasoner" else "deepseek-chat",
                    providerId = "deepseek", createdAt = now, updatedAt = now,
                    source = "imported", extId = f.extId
                ))
                Store.insertMessagesBulk(msgs)
                // The extId is marked only after the session and messages are written, so a
                // failure above leaves it importable on a later run.
                Store.markImported(f.extId, mode)
                imported++
                msgCount += msgs.size
            } catch (e: Exception) {
                errors.add("写入失败：${e.message ?: ""}")
            }
        }
        onProgress("完成", 1f)
        Report(found.size, imported, skipped, msgCount, imgCount, bytes, errors)
    }

    /**
     * Export file names whose lack of conversations is worth reporting as an error.
     */
    private val jsonNames = setOf(
        "conversations.json", "chat_history.json", "chats.json", "history.json", "data.json"
    )

    /** 从一段 JSON 文本中提取所有识别出的对话（返回 0..n） */
    @Throws(JSONException::class)
    fun extract(text: String): List<Found> {
        // Text that does not start with [ or { after trimming yields no result instead of an
        // exception.
        val t = text.trim()
        if (!t.startsWith("[") && !t.startsWith("{")) return emptyList()
        val root: Any = if (t.startsWith("[")) JSONArray(t) else JSONObject(t)
        val out = mutableListOf<Found>()
        collect(root, out, 0)
        return out
    }

    private fun collect(node: Any?, out: MutableList<Found>, depth: Int) {
        // Nesting deeper than six levels below the root is not searched.
        if (depth > 6) return
        when (node) {
            is JSONArray -> {
                for (i in 0 until node.length()) {
                    val item = node.opt(i)
                    if (item is JSONObject) {
                        val conv = asConversation(item)
                        // An object recognised as a conversation is not searched further, so
                        // nothing nested inside it is collected separately.
                        if (conv != null) { out.add(conv); continue }
                        collect(item, out, depth + 1)
                    } else if (item is JSONArray) collect(item, out, depth + 1)
                }
            }
            is JSONObject -> {
                val conv = asConversation(node)
                if (conv != null) { out.add(conv); return }
                for (k in node.keys()) {
                    val child = node.opt(k)
                    if (child is JSONObject || child is JSONArray) collect(child, out, depth + 1)
                }
            }
            else -> return
        }
    }

    private fun asConversation(o: JSONObject): Found? {
        val mapping = o.optJSONObject("mapping")
        // Keys are tried in this order and the first non-empty array wins; an empty array counts
        // as absent.
        val arr = firstArray(o, listOf("messages", "chat_messages", "history", "dialog", "conversation"))
        if (mapping == null && arr == null) return null
        val id = o.optString("id", "").ifBlank { o.optString("conversation_id", "") }
        val title = o.optString("title", "").ifBlank { o.optString("name", "") }.ifBlank { "未命名对话" }
        val msgs = mutableListOf<Msg>()
        // A mapping tree takes precedence over any message array in the same object.
        if (mapping != null) {
            msgs.addAll(linearize(mapping))
        } else if (arr != null) {
            msgs.addAll(fromArray(arr))
        }
        if (msgs.isEmpty()) return null
        val eid = if (id.isBlank()) {
            "hash_" + Integer.toHexString((title + msgs.first().content).hashCode())
        } else id
        return Found(eid, title, "auto", msgs, emptyList())
    }

    private fun firstArray(o: JSONObject, keys: List<String>): JSONArray? {
        for (k in keys) {
            val v = o.optJSONArray(k)
            if (v != null && v.length() > 0) return v
        }
        return null
    }

    private fun fromArray(arr: JSONArray): List<Msg> {
        val out = mutableListOf<Msg>()
        for (i in 0 until arr.length()) {
            // Non-object items and blank messages are dropped, but sortIndex keeps the original
            // array position. If item 0 is blank, the first kept message has sortIndex 1.
            val o = arr.optJSONObject(i) ?: continue
            val role = roleOf(o)
            val content = contentOf(o)
            if (content.isBlank()) continue
            out.add(Msg(Ids.new("m"), "", role, content,
                reasoning = reasoningOf(o), createdAt = timeOf(o),
                sortIndex = i.toLong(), source = "imported"))
        }
        return out
    }

    /** mapping 树：从最深的节点沿 parent 链回溯线性化（编辑分支只保留最深的一条） */
    private fun linearize(mapping: JSONObject): List<Msg> {
        val nodes = HashMap<String, JSONObject>()
        for (k in mapping.keys()) {
            val n = mapping.optJSONObject(k) ?: continue
            nodes[k] = n
        }
        if (nodes.isEmpty()) return emptyList()
        val depth = HashMap<String, Int>()
        // Memoised depth counts parent links up to a root or to a parent missing from the map.
        // guard limits the recursion to about 2000 levels.
        fun depthOf(id: String, guard: Int): Int {
            if (guard > 2000) return 0
            depth[id]?.let { return it }
            val n = nodes[id] ?: return 0
            val parent = n.optString("parent", "")
            val d = if (parent.isBlank() || !nodes.containsKey(parent)) 0 else depthOf(parent, guard + 1) + 1
            depth[id] = d
            return d
        }
        for (k in nodes.keys) depthOf(k, 0)
        var maxId: String? = null
        var maxDepth = 0
        for (k in nodes.keys) {
            val d = depth[k] ?: 0
            // The strict comparison keeps the first node reached at the maximum depth, in HashMap
            // iteration order, when several leaves tie.
            if (maxId == null || maxDepth < d) {
                maxId = k
                maxDepth = d
            }
        }
        if (maxId == null) return emptyList()
        val branch = mutableListOf<String>()
        var cur: String? = maxId
        var guard = 0
        // Walks from the deepest node up through its parents, at most 5000 steps, then reverses
        // the result so the root comes first.
        while (cur != null && guard < 5000) {
            branch.add(cur)
            val n = nodes[cur] ?: break
            val p = n.optString("parent", "")
            cur = if (p.isBlank() || !nodes.containsKey(p)) null else p
            guard++
        }
        branch.reverse()
        val msgs = mutableListOf<Msg>()
        for (k in branch) {
            val n = nodes[k] ?: continue
            val m = n.optJSONObject("message") ?: continue
            val role = roleOf(m)
            // Only user and assistant messages are kept; system and other roles in the tree are
            // dropped, and sortIndex counts kept messages only.
            if (role != "user" && role != "assistant") continue
            val content = contentOf(m)
            if (content.isBlank()) continue
            msgs.add(Msg(Ids.new("m"), "", role, content,
                reasoning = reasoningOf(m), createdAt = timeOf(m),
                sortIndex = msgs.size.toLong(), source = "imported"))
        }
        return msgs
    }

    private fun roleOf(o: JSONObject): String {
        // If an author object exists without a role, this gives an empty string and does not fall
        // back to a top-level role.
        val r = (o.optJSONObject("author")?.optString("role", "")
            ?: o.optString("role", "")).lowercase()
        return when (r) {
            "user", "human" -> "user"
            "assistant", "ai", "bot" -> "assistant"
            "system" -> "system"
            else -> if (o.optBoolean("is_user", false)) "user" else "assistant"
        }
    }

    private fun contentOf(o: JSONObject): String {
        // Sources are tried in order: a non-blank string content, then string parts of
        // content.parts joined with no separator, then content.text, then content.content, then
        // result.response, and finally top-level text or an empty string.
        val c = o.opt("content")
        if (c is String && c.isNotBlank()) return c
        if (c is JSONObject) {
            c.optJSONArray("parts")?.let { parts ->
                val sb = StringBuilder()
                for (i in 0 until parts.length()) {
                    val p = parts.opt(i)
                    if (p is String) sb.append(p)
                }
                if (sb.isNotEmpty()) return sb.toString()
            }
            val t = c.optString("text", "")
            if (t.isNotBlank()) return t
            val cc = c.optString("content", "")
            if (cc.isNotBlank()) return cc
        }
        // 输出格式：{result:{response:...}}、{text:...}
        val res = o.optJSONObject("result")?.optString("response", "") ?: ""
        if (res.isNotBlank()) return res
        return o.optString("text", "")
    }

    private fun reasoningOf(o: JSONObject): String {
        // The first non-blank reasoning key wins; otherwise content.thoughts is used, or an empty
        // string.
        for (k in listOf("reasoning_content", "thinking", "reasoning", "cot")) {
            val v = o.optString(k, "")
            if (v.isNotBlank()) return v
        }
        return o.optJSONObject("content")?.optString("thoughts", "")?.takeIf { it.isNotBlank() } ?: ""
    }

    private fun timeOf(o: JSONObject): Long {
        // create_time above 1e12 is taken as milliseconds, otherwise as seconds; for example,
        // 1700000000.5 becomes 1700000000500. A missing or non-positive value uses the current
        // time.
        val t = o.optDouble("create_time", 0.0)
        if (t <= 0) return Ids.now()
        return if (t > 1e12) t.toLong() else (t * 1000).toLong()
    }

    private fun resolveMode(override: String?, c: Found): String {
        // Only novel and tavern overrides are honoured; any other value falls through to keyword
        // guessing.
        if (override == "novel" || override == "tavern") return override
        // The sample is the first eight messages joined, cut to 4000 characters, and each keyword
        // counts once however often it occurs.
        val sample = c.messages.take(8).joinToString(" ") { it.content }.take(4000)
        val tavern = listOf("扮演", "角色卡", "你是一个", "人设", "剧情推进", "对话开始", "你扮演")
        val novel = listOf("章节", "第几章", "续写", "正文", "字数", "大纲", "伏笔")
        val tavernHits = tavern.count { sample.contains(it) }
        val novelHits = novel.count { sample.contains(it) }
        // Ties go to novel; for example, 2 tavern hits against 2 novel hits gives novel.
        return if (tavernHits > novelHits) "tavern" else "novel"
    }

    private fun attachImages(f: Found, images: List<Pair<String, ByteArray>>): Found {
        if (images.isEmpty()) return f
        // An image matches when its name without extension contains the extId, or the extId
        // contains that name, ignoring case; abc123_1.png matches extId abc123. The same image can
        // match several conversations.
        val matched = images.filter { (name, _) ->
            val base = name.substringBeforeLast('.')
            base.contains(f.extId, true) || f.extId.contains(base, true)
        }
        return if (matched.isNotEmpty()) f.copy(images = matched) else f
    }

    private fun saveImage(ctx: Context, sessionId: String, name: String, data: ByteArray): String {
        val dir = File(ctx.filesDir, "media/$sessionId").apply { if (!exists()) mkdirs() }
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore.
        val safe = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        // The millisecond prefix keeps repeated names in one session folder apart; the absolute
        // path returned is what the [[img:...]] marker stores.
        val f = File(dir, "${System.currentTimeMillis()}_$safe")
        f.writeBytes(data)
        return f.absolutePath
    }
}
