/*
 * Sets showServerUrl to false; unlike ToggleServerUrlAction, repeated calls keep it false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class HideServerUrlAction(
    private val showServerUrl: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showServerUrl.value = false
    }
}
