/*
 * Wraps attachmentActions.pickFile() so it can be passed as a no-argument callback.
 */
package com.sytalor.writer.ui

internal class PickFileAction(private val attachmentActions: AttachmentActions) : () -> Unit {
    override fun invoke() {
        attachmentActions.pickFile()
    }
}
