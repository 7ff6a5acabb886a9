/*
 * Mode-change callback that accepts any string and does nothing.
 */
package com.sytalor.writer.ui

internal object IgnoreModeChange : (String) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: String) {}
}
