/*
 * Flips showServerUrl on each call, so two calls restore the original value.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ToggleServerUrlAction(
    private val showServerUrl: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showServerUrl.value = !showServerUrl.value
    }
}
