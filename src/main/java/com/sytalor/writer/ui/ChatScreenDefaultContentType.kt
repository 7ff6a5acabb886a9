/*
 * Returns null as the content type for every item, whatever it is.
 */
package com.sytalor.writer.ui

object ChatScreenDefaultContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
