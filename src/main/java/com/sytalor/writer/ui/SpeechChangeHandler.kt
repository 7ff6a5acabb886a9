/*
 * Stores each edited speech text, unchanged, into the MutableState given at construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SpeechChangeHandler(
    private val speechDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        speechDelegate.value = it
    }
}
