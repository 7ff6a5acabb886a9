/*
 * Thinking-intensity levels, each with a stored key and a display label.
 */
package com.sytalor.writer.ui

/** 思考强度。 */
enum class ThinkState(val key: String, val label: String) {
    OFF("off", "关闭"),
    MEDIUM("medium", "中"),
    HIGH("high", "高"),
    MAX("max", "最高"),
}
