package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

/**
 * Callback object for the name field; it only writes, never reads.
 * Also ProvidersScreen：onValueChange { name = it }. Stores the raw text untrimmed; trimming happens
 * only on save.
 */
internal class NameChangeHandler(
    private val nameDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Replaces the whole value; composables reading this state then recompose.
        nameDelegate.value = it
    }
}
