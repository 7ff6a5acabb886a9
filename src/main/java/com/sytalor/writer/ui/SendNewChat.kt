/*
 * Starts a new chat from the typed text. If the trimmed text is not empty, it clears the input and
 * passes the mode and the trimmed text to onNewChat.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SendNewChat(private val onNewChat: (mode: String, prompt: String) -> Unit, private val mode: String, private val inputState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val text = inputState.value.trim()
        // Input such as "   " trims to empty. In that case nothing is sent and the typed text
        // stays.
        if (text.isNotEmpty()) {
            inputState.value = ""
            onNewChat(mode, text)
        }
    }
}
