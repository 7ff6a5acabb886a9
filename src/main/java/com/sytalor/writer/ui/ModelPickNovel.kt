/*
 * Menu action that reports the "novel" model choice, then closes the model menu by clearing its
 * open flag.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ModelPickNovel(
    private val onModelPick: (String) -> Unit,
    private val modelMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onModelPick("novel")
        modelMenuOpen.value = false
    }
}
