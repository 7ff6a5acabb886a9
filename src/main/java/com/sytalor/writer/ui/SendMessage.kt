/*
 * Stateless callback that passes both string arguments unchanged, in the same order, to
 * AppState.send.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

object SendMessage : (String, String) -> Unit {
    override fun invoke(text: String, extra: String) {
        AppState.send(text, extra)
    }
}
