/*
 * Click callback that sets showContact to true; calling it again leaves it true.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ShowContactAction(
    private val showContact: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showContact.value = true
    }
}
