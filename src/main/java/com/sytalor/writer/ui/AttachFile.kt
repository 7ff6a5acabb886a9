/*
 * Copies one picked file into the cache as a file attachment, appends it to the shared attachment
 * list and toasts the outcome; the scope argument is unused.
 */
package com.sytalor.writer.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import kotlinx.coroutines.CoroutineScope

internal class AttachFile(
    private val context: Context,
    private val uri: Uri,
    private val attachments: MutableState<List<AttachmentItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from the copy becomes null, so it ends in the failure toast instead of
        // propagating.
        val item = runCatching {
            Attachments.copyToCache(context, uri, AttachmentKind.FILE)
        }.getOrNull()
        if (item != null) {
            attachments.value = attachments.value + item
            AppState.toast("已添加文件：${item.displayName}")
        } else {
            AppState.toast("读取文件失败")
        }
    }
}
