/*
 * Stores each edited self-description text, unchanged, into the MutableState given at
 * construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SelfChangeHandler(
    private val selfDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        selfDelegate.value = it
    }
}
