/*
 * Removes attachments by id. It hands the first match to Attachments.deleteCache, then filters out
 * every item with that id.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class RemoveAttachment(private val attachmentsState: MutableState<List<AttachmentItem>>) : (String) -> Unit {
    override fun invoke(id: String) {
        // An unknown id skips the cache delete, and the filter below then leaves the list
        // unchanged.
        attachmentsState.value.find { it.id == id }?.let { Attachments.deleteCache(it) }
        attachmentsState.value = attachmentsState.value.filterNot { it.id == id }
    }
}
