package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

/** ProvidersScreen：onValueChange { name = it }. */
internal class NameChangeHandler(private val nameState: MutableState<String>) :
    (String) -> Unit {
    /**
     * Stores the raw text untrimmed; trimming happens only on save.
     */
    override fun invoke(it: String) {
        nameState.value = it
    }
}
