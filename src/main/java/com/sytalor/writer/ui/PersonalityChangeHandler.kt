/*
 * Stores each edited personality text, unchanged, into the MutableState given at construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class PersonalityChangeHandler(
    private val personalityDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        personalityDelegate.value = it
    }
}
