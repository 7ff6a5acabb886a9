/*
 * Click callback that sets showReset to true; calling it again leaves it true.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ShowResetAction(
    private val showReset: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showReset.value = true
    }
}
