/*
 * Wraps attachmentActions.pickImages() so it can be passed as a no-argument callback.
 */
package com.sytalor.writer.ui

internal class PickImages(private val attachmentActions: AttachmentActions) : () -> Unit {
    override fun invoke() {
        attachmentActions.pickImages()
    }
}
