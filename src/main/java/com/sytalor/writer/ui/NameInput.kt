/*
 * Change callback that writes each new value into nameDelegate as is, untrimmed.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class NameInput(private val nameDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        nameDelegate.value = value
    }
}
