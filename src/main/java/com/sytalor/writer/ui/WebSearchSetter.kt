/*
 * Forwards the web search on/off choice, together with its state holder, to persistWebSearch.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class WebSearchSetter(private val webSearchState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        persistWebSearch(webSearchState, enabled)
    }
}
