/*
 * Adapts a per-door content-type function into an index-based lookup over items.
 */
package com.sytalor.writer.ui

internal class DoorsTabItemsContentTypeLookup(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
