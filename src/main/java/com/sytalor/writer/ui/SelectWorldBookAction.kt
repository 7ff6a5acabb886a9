package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.WorldBook

/**
 * Click handler that writes its fixed book into the shared world-target state each time it is
 * invoked.
 */
internal class SelectWorldBookAction(
    private val book: WorldBook,
    private val worldTarget: MutableState<WorldBook?>,
) : () -> Unit {
    override fun invoke() { worldTarget.value = book }
}
