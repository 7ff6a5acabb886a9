/*
 * Builds a new provider from the typed name and URL, stores it through AppState.saveProvider, and
 * then closes the dialog; a blank field makes the click do nothing.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Provider

/** ProvidersScreen：名称与地址都不为空时创建 Provider(Ids.new("p"), name.trim, url.trim, "openai", emptyList(), true, 5)
 * 并保存，随后关闭弹层. */
internal class SaveProviderAction(
    private val nameState: MutableState<String>,
    private val urlState: MutableState<String>,
    private val addProviderState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The blank check runs on the raw text, so "  " is rejected, while " x " passes and is
        // saved trimmed as "x".
        if (nameState.value.isBlank() || urlState.value.isBlank()) return
        AppState.saveProvider(
            Provider(
                id = Ids.new("p"),
                name = nameState.value.trim(),
                baseUrl = urlState.value.trim(),
                kind = "openai",
                keys = emptyList(),
                enabled = true,
                priority = 5,
            )
        )
        // Runs only after the save call returns, so the dialog stays open whenever either field is
        // blank.
        addProviderState.value = false
    }
}
