/*
 * Change callback that writes each new value into draftDelegate as is, untrimmed.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class EntryDraftInput(private val draftDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        draftDelegate.value = value
    }
}
