package com.sytalor.writer.feature.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * 只读 JSON 节点：包一个 org.json 值（JSONObject / JSONArray / String / Number / Boolean）；
 * 缺失即空节点。取值都带默认值：缺失、JSON null 或类型不符时给默认值，不抛异常。
 */
class JNode internal constructor(private val v: Any?) {

    val isObject: Boolean get() = v is JSONObject
    val isArray: Boolean get() = v is JSONArray

    /** 对象的子节点；非对象或无此键时为空节点。 */
    operator fun get(key: String): JNode = JNode((v as? JSONObject)?.opt(key))

    /** 容器子节点（对象或数组）；其余情形为空节点。 */
    fun obj(key: String): JNode = get(key).let { if (it.isObject || it.isArray) it else JNode(null) }

    /** 文本值；数字、布尔按其文本取（ST 的 uid、V2 条目的 id 是数字），null/对象/数组取 [default]。 */
    fun str(key: String, default: String): String = get(key).text() ?: default

    fun int(key: String, default: Int): Int = get(key).asInt(default)

    fun bool(key: String, default: Boolean): Boolean = get(key).v as? Boolean ?: default

    /** 字符串数组；非数组为空表，数组里的 null/对象/数组元素跳过。 */
    fun strings(key: String): List<String> = get(key).asList().mapNotNull { it.text() }

    fun asList(): List<JNode> = (v as? JSONArray)?.let { a -> List(a.length()) { JNode(a.opt(it)) } } ?: emptyList()

    /** 对象的键值表，保持原键序。 */
    fun asMap(): Map<String, JNode> =
        (v as? JSONObject)?.let { o -> o.keys().asSequence().associateWith { JNode(o.opt(it)) } } ?: emptyMap()

    /** 数字取整（小数截断）；非数字取 [default]。 */
    fun asInt(default: Int): Int = (v as? Number)?.toInt() ?: default

    /** 底层 org.json 值，交给 [Json.write] 原样写回；空节点为 null。 */
    fun asRaw(): Any? = v

    private fun text(): String? = when (v) {
        is String -> v
        is Number, is Boolean -> v.toString()
        else -> null
    }
}
