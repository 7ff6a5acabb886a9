/*
 * Token callback that saves the token in AppState, shows a toast, then pops the route stack
 * through popRoute with the forward flag.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState

class ConnectAccount(
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(token: String) {
        AppState.setAccountToken(token)
        AppState.toast("账号已连接")
        popRoute(stack, forward)
    }
}
