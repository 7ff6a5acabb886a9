/*
 * Copies each picked image into the cache as an image attachment, appending each success to the
 * shared list, then toasts how many were added.
 */
package com.sytalor.writer.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import kotlinx.coroutines.CoroutineScope

internal class AttachImages(
    private val uris: List<Uri>,
    private val context: Context,
    private val attachments: MutableState<List<AttachmentItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var added = 0
        uris.forEach { uri ->
            val item = runCatching {
                Attachments.copyToCache(context, uri, AttachmentKind.IMAGE)
            }.getOrNull()
            if (item != null) {
                attachments.value = attachments.value + item
                added++
            }
        }
        // Three images with one failure toast a count of 2; an empty list or all failures shows no
        // toast.
        if (added > 0) AppState.toast("已添加 $added 张图片")
    }
}
