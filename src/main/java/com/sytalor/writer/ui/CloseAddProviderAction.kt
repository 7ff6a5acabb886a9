/*
 * Closes the add-provider dialog by setting the boolean state it holds to false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

/** ProvidersScreen：关闭添加服务商弹层. */
internal class CloseAddProviderAction(
    private val addProviderState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        addProviderState.value = false
    }
}
