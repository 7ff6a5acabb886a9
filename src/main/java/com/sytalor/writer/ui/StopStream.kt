/*
 * Stateless callback that calls AppState.stopStream once on each invocation.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

object StopStream : () -> Unit {
    override fun invoke() {
        AppState.stopStream()
    }
}
