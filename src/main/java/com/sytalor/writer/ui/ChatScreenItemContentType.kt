/*
 * Turns an item-based content type lambda into an index-based one by reading items[i].
 */
package com.sytalor.writer.ui

class ChatScreenItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? = contentType(items[i])
}
