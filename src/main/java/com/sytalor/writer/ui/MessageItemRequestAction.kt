/*
 * Wraps a (Msg) -> Unit handler so that invoking it passes the bound message.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.Msg

internal class MessageItemRequestAction(private val onRequest: (Msg) -> Unit, private val m: Msg) :
    () -> Unit {
    override fun invoke() {
        onRequest(m)
    }
}
