package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings
import kotlin.Pair

internal class FontSizeUpdate(
    private val p: Pair<Float, String>
) : (Settings) -> Settings {
    /**
     * Only the pair's Float is applied; its String part is ignored.
     */
    override fun invoke(it: com.sytalor.writer.core.Settings): com.sytalor.writer.core.Settings = it.copy(fontScale = p.first)
}
