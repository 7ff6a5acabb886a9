/*
 * Change callback that writes each new value into descDelegate as is, untrimmed.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class DescInput(private val descDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        descDelegate.value = value
    }
}
