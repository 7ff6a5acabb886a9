/*
 * Resets the composer in one call: it empties the input text, sets the attach-open flag to false
 * and drops every attachment from the list.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import kotlin.collections.emptyList

internal class ClearInputAndAttachments(private val inputState: MutableState<String>, private val attachOpenState: MutableState<Boolean>, private val attachmentsState: MutableState<List<AttachmentItem>>) : () -> Unit {
    override fun invoke() {
        inputState
            .value = ""
        attachOpenState.value = false
        // A new empty list replaces the old one, so anything reading this state sees a changed
        // value.
        attachmentsState.value = emptyList()
    }
}
