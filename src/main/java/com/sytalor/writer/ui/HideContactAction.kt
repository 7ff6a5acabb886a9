/*
 * Click callback that sets showContact to false; calling it again leaves it false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class HideContactAction(
    private val showContact: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showContact.value = false
    }
}
