/*
 * A text-change callback that stores each typed string in the shared output price state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class PriceOutChanged(
    private val outP: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        outP.value = it
    }
}
