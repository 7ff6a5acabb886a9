package com.sytalor.writer.ui

// Maps a list index to the key of the item at that index.
class ChatScreenItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * i must be within items; key should give a distinct value per item.
     */
    override operator fun invoke(i: Int): Any = key(items[i])
}
