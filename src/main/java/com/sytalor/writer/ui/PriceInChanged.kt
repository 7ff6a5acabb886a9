/*
 * A text-change callback that stores each typed string in the shared input price state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class PriceInChanged(
    private val inP: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        inP.value = it
    }
}
