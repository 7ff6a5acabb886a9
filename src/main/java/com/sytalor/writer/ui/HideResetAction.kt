/*
 * Click callback that sets showReset to false; calling it again leaves it false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class HideResetAction(
    private val showReset: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showReset.value = false
    }
}
