/*
 * Stores each edited greeting text, unchanged, into the MutableState given at construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class GreetingChangeHandler(
    private val greetingDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        greetingDelegate.value = it
    }
}
