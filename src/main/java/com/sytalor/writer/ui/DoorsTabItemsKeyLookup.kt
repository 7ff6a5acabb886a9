/*
 * Adapts a per-door key function into an index-based lookup over items.
 */
package com.sytalor.writer.ui

internal class DoorsTabItemsKeyLookup(
    private val key: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
