package com.sytalor.writer.core

import java.util.UUID

/**
 * 本地唯一 ID 生成器。
 *
 * 生成规则：有前缀时为 `<prefix>_<UUID 去连字符后前 20 位>`，
 * 无前缀时为去掉连字符的完整 UUID。
 */
object Ids {

    /**
     * 生成唯一 ID。
     * @param prefix 可选前缀。为空时返回去掉连字符的完整 UUID（32 位十六进制）。
     * @return 形如 "bk_3f0a1b2c3d4e5f607182" 的字符串（前缀 + "_" + 20 位十六进制）。
     */
    fun new(prefix: String = ""): String {
        val hex = UUID.randomUUID().toString().replace("-", "")
        // The 20 kept characters include the fixed UUID version digit, so prefixed IDs carry fewer
        // random bits than unprefixed ones.
        return if (prefix.isEmpty()) hex else "${prefix}_${hex.substring(0, 20)}"
    }

    /**
     * 当前 UNIX 毫秒时间戳（系统时钟）。
     */
    fun now(): Long = System.currentTimeMillis()
}
