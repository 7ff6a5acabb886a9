/*
 * Stores each edited never-say text, unchanged, into the MutableState given at construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class NeverChangeHandler(
    private val neverDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        neverDelegate.value = it
    }
}
