/*
 * Holds the app palette. Brand and Official colors are fixed vals. Neutral colors are getters that
 * pick a dark or light value from the dark flag on every read.
 */
package com.sytalor.writer.ui

import androidx.compose.ui.graphics.Color

/** 主题配色 */
object Yc {
    /**
     * This is a plain var, not Compose state, so changing it does not trigger recomposition;
     * colors change only when readers run again.
     */
    internal var dark = false   // 暗色模式开关

    /**
     * Apart from setDark, the internal visibility also lets code in the same module assign dark
     * directly.
     */
    fun setDark(isDark: Boolean) {
        dark = isDark
    }

    // 品牌（深浅共用）
    val primary = Color(0xFF426EFE)
    val primaryDark = Color(0xFF507BF2)
    val primarySoft = Color(0xFFE8EEFF)
    val Warn = Color(0xFFE0A44A)
    val ok = Color(0xFF34C759)
    val danger = Color(0xFFFF453A)

    // 中性：浅/深两套
    val bg: Color get() = if (dark) Color(0xFF0F0F0F) else Color(0xFFFFFFFF)
    val bgElevated: Color get() = if (dark) Color(0xFF1E1E1E) else Color(0xFFF8F8F8)
    val surface: Color get() = if (dark) Color(0xFF242424) else Color(0xFFFFFFFF)
    val surface2: Color get() = if (dark) Color(0xFF333333) else Color(0xFFF2F2F2)
    val line: Color get() = if (dark) Color(0xFF3A3A3A) else Color(0xFFEEEEEE)
    val text: Color get() = if (dark) Color(0xFFF2F2F2) else Color(0xFF0F0F0F)
    val textDim: Color get() = if (dark) Color(0xFFA0A0A0) else Color(0xFF6B6B6B)
    val textFaint: Color get() = if (dark) Color(0xFF6E6E6E) else Color(0xFFB0B0B0)
    val userBubble: Color get() = if (dark) Color(0xFF2E2E2E) else Color(0xFFF2F2F2)   // 用户气泡

    // Official 风格配色（深浅共用）
    val OfficialInk = Color(0xFF0F0F0F)
    val OfficialSecondary = Color(0xFF6E6E6E)
    val OfficialCaption = Color(0xFFB9BABB)
    val officialBrand = Color(0xFF426EFE)
    val OfficialBrandGhostFill = Color(0xFFEDF3FE)
    val OfficialBrandGhostBorder = Color(0xFFCFDFFF)
}
