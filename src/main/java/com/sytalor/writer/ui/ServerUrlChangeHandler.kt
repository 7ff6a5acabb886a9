/*
 * Stores each edit of the server address field unchanged; checking is left to
 * License.configureBaseUrl when saving.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class ServerUrlChangeHandler(
    private val serverUrlInput: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(serverUrl: String) {
        serverUrlInput.value = serverUrl
    }
}
