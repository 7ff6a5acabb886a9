package com.sytalor.writer.ui

/**
 * Yields null for every item, so every door row has the same (default) content type.
 */
internal object DoorsTabItemsNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
