/*
 * Stores each edited examples text, unchanged, into the MutableState given at construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ExamplesChangeHandler(
    private val examplesDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        examplesDelegate.value = it
    }
}
