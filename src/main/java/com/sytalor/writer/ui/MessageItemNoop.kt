/*
 * A shared zero-argument callback object whose invocation does nothing at all.
 */
package com.sytalor.writer.ui

internal object MessageItemNoop : () -> Unit {
    override fun invoke() {
    }
}
