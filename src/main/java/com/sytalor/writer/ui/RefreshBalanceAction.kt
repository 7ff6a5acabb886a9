/*
 * Stateless singleton callback that forwards each invocation to AppState.refreshBalance().
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

/** ProvidersScreen：调用 AppState.refreshBalance(). */
internal object RefreshBalanceAction : () -> Unit {
    override fun invoke() {
        AppState.refreshBalance()
    }
}
