/*
 * Stateless callback object that calls AppState.regenerate with no arguments on each invocation.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

object Regenerate : () -> Unit {
    override fun invoke() {
        AppState.regenerate()
    }
}
