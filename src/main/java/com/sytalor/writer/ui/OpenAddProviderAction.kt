/*
 * Opens the add-provider dialog by setting the held boolean state to true; the save and close
 * actions reset it.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

/** ProvidersScreen：打开添加服务商弹层. */
internal class OpenAddProviderAction(
    private val addProviderState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        addProviderState.value = true
    }
}
