package com.sytalor.writer.core

import java.io.File

/**
 * 字族目录 + 扫描。
 *
 * 4 个预设的 [FontOption.familyName] 是系统字族名；
 * [systemFontCatalog] 额外扫手机字体目录返回可选项。
 */
object FontCatalog {

    /** 字族选项；[key] 是持久化值，[label] 是 UI 展示，[familyName] 是字族名或字体文件路径。 */
    data class FontOption(
        val key: String,
        val label: String,
        val familyName: String
    )

    /**
     * Keys are persisted; renaming one makes normalizeKey map stored values to SYSTEM. Scanned
     * font keys also normalize to SYSTEM.
     */
    val SYSTEM: FontOption = FontOption("system", "系统默认", "sans-serif")
    val SERIF: FontOption = FontOption("serif", "衬线", "serif")
    val MONOSPACE: FontOption = FontOption("monospace", "等宽", "monospace")
    val CONDENSED: FontOption = FontOption("condensed", "窄体", "sans-serif-condensed")

    /** 内置 4 个通用预设（系统默认 / 衬线 / 等宽 / 窄体），不依赖手机字体目录。 */
    val PRESETS: List<FontOption> = listOf(
        SYSTEM,
        SERIF,
        MONOSPACE,
        CONDENSED
    )

    /**
     * 手机字体目录可选项。key 是 ttf 文件名；label 是文件名去扩展名；
     * familyName 是文件绝对路径。
     */
    fun systemFontCatalog(): List<FontOption> = scanSystemFonts().map { ttf ->
        FontOption(
            key = ttf.name,
            label = ttf.nameWithoutExtension,
            familyName = ttf.absolutePath
        )
    }

    /** 把持久化 key 归一化为预设 key（未知 → SYSTEM）。纯函数。 */
    fun normalizeKey(key: String): String = PRESETS.firstOrNull { it.key == key }?.key ?: SYSTEM.key

    /** key → 字族名（未命中 → SYSTEM）。纯函数。 */
    fun familyNameOf(key: String): String = PRESETS.firstOrNull { it.key == key }?.familyName ?: SYSTEM.familyName

    /** key → 展示名（未命中 → SYSTEM）。纯函数。 */
    fun labelOf(key: String): String = PRESETS.firstOrNull { it.key == key }?.label ?: SYSTEM.label

    /** 扫手机常见字体目录，返回各目录里按文件名排序的 .ttf 文件。 */
    fun scanSystemFonts(): List<File> {
        val files = mutableListOf<File>()
        for (dir in SCAN_DIRS) {
            // listFiles returns null when a directory is missing or unreadable; that directory is
            // then skipped.
            val list = File(dir).listFiles { f ->
                f.isFile && f.name.endsWith(".ttf", ignoreCase = true)
            } ?: continue
            // Sorted per directory only: output follows SCAN_DIRS order, and a file name found in
            // two directories appears twice, giving duplicate keys.
            files.addAll(list.sortedBy { it.name })
        }
        return files
    }

    private val SCAN_DIRS = listOf(
        "/system/fonts",
        "/product/fonts",
        "/vendor/fonts",
        "/system_ext/fonts"
    )
}
