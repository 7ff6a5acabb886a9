/*
 * Closes the drawer and clears the attach-open flag together. The flag changes at once.
 * DrawerState.close suspends while it animates, so it runs in a coroutine launched on the given
 * scope.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeScreenCloseDrawer(
    private val scope: CoroutineScope,
    private val attachOpenState: MutableState<Boolean>,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        attachOpenState.value = false
        scope.launch { drawerState.close() }
    }
}
