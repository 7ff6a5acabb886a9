/*
 * Content-type function that ignores its item and always returns null.
 */
package com.sytalor.writer.ui

object TavernItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
