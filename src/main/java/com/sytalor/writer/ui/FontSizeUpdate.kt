/*
 * Settings transformer that copies only the pair's first value into fontScale.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

internal class FontSizeUpdate(
    private val p: Pair<Float, String>
) : (Settings) -> Settings {
    override fun invoke(it: Settings): Settings = it.copy(fontScale = p.first)
}
