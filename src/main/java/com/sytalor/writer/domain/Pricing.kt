/*
 * Estimates the cost of a call from per-model prices per million tokens. parse reads the stored
 * JSON form {"model":{"in":x,"out":y}} and layers it over defaults; toJson writes that same form
 * back. cost looks up a price by exact name, then by a name-based guess, then uses fallback.
 */
package com.sytalor.writer.domain

import com.sytalor.writer.core.Price
import org.json.JSONObject

/**
 * 计费管理：每模型 输入/输出 每百万 token 单价。
 * 默认值见内置；整表可与 JSON 互转。
 */
object Pricing {
    const val KEY = "pricing"

    val defaults: Map<String, Price> = mapOf(
        "deepseek-chat" to Price(2.0, 8.0),
        "deepseek-reasoner" to Price(4.0, 16.0),
        "deepseek-flash" to Price(1.0, 4.0),
        "deepseek-v4-pro" to Price(4.0, 16.0),
        "gpt-4o-mini" to Price(1.10, 4.40),
        "gpt-4o" to Price(18.0, 72.0),
    )

    val fallback = Price(2.0, 8.0)

    /** 解析持久化的计费 JSON；空/非法时回退默认值，并保证默认模型都有定价。 */
    fun parse(raw: String?): Map<String, Price> {
        if (raw.isNullOrBlank()) return defaults
        return try {
            val obj = JSONObject(raw)
            // Seeding the map with defaults lets stored entries override matching names while
            // every built-in model keeps a price.
            val map = LinkedHashMap(defaults)
            for (k in obj.keys()) {
                val p = obj.optJSONObject(k) ?: continue
                // Entries whose value is not an object are skipped. Missing "in" or "out" fields
                // become 2.0 or 8.0.
                map[k] = Price(p.optDouble("in", 2.0), p.optDouble("out", 8.0))
            }
            map
        } catch (e: Exception) {
            defaults
        }
    }

    fun toJson(map: Map<String, Price>): String {
        val obj = JSONObject()
        for ((k, v) in map) obj.put(k, JSONObject().put("in", v.inPerM).put("out", v.outPerM))
        return obj.toString()
    }

    /** 用给定定价表估算单次调用费用。 */
    fun cost(model: String, prompt: Int, completion: Int, table: Map<String, Price>): Double {
        // For example, on deepseek-chat, 1,000,000 prompt tokens plus 500,000 completion tokens
        // cost 1.0×2.0 + 0.5×8.0 = 6.0.
        val p = table[model] ?: table[normalize(model)] ?: fallback
        return prompt / 1_000_000.0 * p.inPerM + completion / 1_000_000.0 * p.outPerM
    }

    private fun normalize(model: String): String {
        val m = model.lowercase()
        // The "reason"/"pro" check runs first, so a name such as "pro-mini" maps to
        // deepseek-reasoner.
        return when {
            "reason" in m || "pro" in m -> "deepseek-reasoner"
            "flash" in m || "mini" in m || "lite" in m -> "deepseek-flash"
            else -> "deepseek-chat"
        }
    }
}
