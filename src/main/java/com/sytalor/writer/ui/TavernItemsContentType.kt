/*
 * Turns a per-item content-type function into an index lookup. An out-of-range index throws from
 * items[index].
 */
package com.sytalor.writer.ui

class TavernItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
