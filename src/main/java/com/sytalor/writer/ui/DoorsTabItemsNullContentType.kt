package com.sytalor.writer.ui

/**
 * Yields null for every item, leaving lazy-list keys at their position-based default.
 */
internal object DoorsTabItemsNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
