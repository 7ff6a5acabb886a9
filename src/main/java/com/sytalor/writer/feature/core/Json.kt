/*
 * Adapts org.json. parseOrNull turns trimmed object or array text into a JNode, and both writers
 * pass the value through JSONObject.wrap before printing.
 */
package com.sytalor.writer.feature.core

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * JSON 读写（基于 org.json）。读出 [JNode]；写入接受 Map / List / 标量组成的树，也接受 [JNode.asRaw] 的值。
 */
object Json {

    /** 解析一段对象或数组文本；null、非法 JSON、顶层不是对象/数组、或值后还有多余内容时返回 null。 */
    fun parseOrNull(text: String?): JNode? {
        val t = text?.trim() ?: return null
        // The leading-character check turns away bare scalars such as "42" before any tokenizing.
        if (!t.startsWith("{") && !t.startsWith("[")) return null
        return try {
            val tok = JSONTokener(t)
            val v = tok.nextValue()
            // more() reports leftover input, so "{} x" is refused instead of giving back the first
            // value.
            if (tok.more()) null else JNode(v)
        } catch (e: JSONException) {
            null
        }
    }

    /** 紧凑输出。 */
    fun write(value: Any): String = JSONObject.wrap(value).toString()

    /** 缩进 2 空格输出。 */
    fun writePretty(value: Any): String = when (val t = JSONObject.wrap(value)) {
        is JSONObject -> t.toString(2)
        is JSONArray -> t.toString(2)
        else -> t.toString()
    }
}
