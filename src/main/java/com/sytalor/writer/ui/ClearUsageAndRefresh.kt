/*
 * Clears stored usage in a coroutine on AppState.scope, then refreshes usage.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Store
import kotlinx.coroutines.launch

internal object ClearUsageAndRefresh : () -> Unit {
    override fun invoke() {
        AppState.scope.launch {
            Store.clearUsage()
            // Runs after clearUsage returns, in the same coroutine.
            AppState.refreshUsage()
        }
    }
}
