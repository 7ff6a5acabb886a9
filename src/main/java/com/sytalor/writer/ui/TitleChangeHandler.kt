/*
 * Stores each received string in the title state, which SaveMemoryAction checks and trims.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class TitleChangeHandler(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        title.value = it
    }
}
