/*
 * Wraps attachmentActions.camera() so it can be passed as a no-argument callback.
 */
package com.sytalor.writer.ui

internal class OpenCamera(private val attachmentActions: AttachmentActions) : () -> Unit {
    override fun invoke() {
        attachmentActions.camera()
    }
}
