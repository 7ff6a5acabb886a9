/*
 * Turns a per-item key function into an index lookup by reading items[index] first.
 */
package com.sytalor.writer.ui

class TavernItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
