/*
 * copyToCache resolves a display name, streams the content into a file whose name starts with a
 * new id, and returns an item that points at that copy. deleteCache needs only the stored path.
 */
package com.sytalor.writer.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.sytalor.writer.core.Ids
import java.io.File

/** 选中的图片 / 文件复制进 cacheDir/attachments，移除时删掉副本。 */
internal object Attachments {
    fun copyToCache(context: Context, uri: Uri, kind: AttachmentKind): AttachmentItem {
        // The name falls back from the provider's display name to the URI's last path segment,
        // then to 附件. A query that fails counts as no name.
        val name = runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }.getOrNull() ?: uri.lastPathSegment ?: "附件"
        val id = Ids.new("at")
        val dir = File(context.cacheDir, "attachments").apply { mkdirs() }
        // Only the text after the last slash is kept, and the id prefix keeps two picks both named
        // a.jpg in separate files.
        val out = File(dir, "${id}_${name.substringAfterLast('/')}")
        // A null stream throws, and both callers catch that and treat it as failure.
        val input = context.contentResolver.openInputStream(uri) ?: error("无法读取：$uri")
        input.use { i -> out.outputStream().use { i.copyTo(it) } }
        return AttachmentItem(id, kind, name, out.path)
    }

    fun deleteCache(item: AttachmentItem) {
        File(item.path).delete()
    }
}
