/*
 * Binds one door so callers toggle a section by key alone, forwarding (door, key).
 */
package com.sytalor.writer.ui

internal class DoorsTabToggleSection(
    private val onToggleSection: (String, String) -> Unit,
    private val door: String
) : (String) -> Unit {
    override fun invoke(key: String) {
        onToggleSection(door, key)
    }

}
