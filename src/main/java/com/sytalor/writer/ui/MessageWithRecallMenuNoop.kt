/*
 * Another shared zero-argument callback object; invoking it does nothing.
 */
package com.sytalor.writer.ui

internal object MessageWithRecallMenuNoop : () -> Unit {
    override fun invoke() {
    }
}
