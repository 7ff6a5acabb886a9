/*
 * Turns opening the drawer into a suspend function value; the CoroutineScope argument is ignored.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class OpenDrawerBlock(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { drawerState.open() }
}
