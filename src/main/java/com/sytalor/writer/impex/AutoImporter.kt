/*
 * Gathers .zip archives from a user-granted folder or the public Downloads directory and passes
 * each, newest first, to Importer.importZip, collecting one report per archive. scan and localZips
 * only list candidates, while importLatest and importFromDownloads loop over them and turn each
 * archive's own progress into an overall fraction. A file-scheme folder is listed directly instead
 * of through the document tree. All listing and importing runs on the IO dispatcher.
 */
package com.sytalor.writer.impex

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import com.sytalor.writer.core.Store
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * "自动输入"：扫描授权文件夹（或公共下载目录）里的 .zip，逐个交给 [Importer.importZip] 合并。
 *
 * 只碰用户授权的那个文件夹里的 .zip，不做全库文件扫描。
 */
object AutoImporter {

    /** 一个待导入的候选项。[name] 用于显示与去重。[uri] 由 SAF 提供。 */
    data class Candidate(val uri: Uri, val name: String, val modified: Long, val size: Long)

    /** 短名：把 "primary:Download/foo.zip" 之类的 docId 简化成人类可读的文件夹/文件名。 */
    fun describe(treeUri: Uri): String {
        // file:// 文件夹不是文档树：取它的最后一段
        val docId = runCatching { DocumentsContract.getTreeDocumentId(treeUri) }.getOrNull() ?: return treeUri.lastPathSegment.orEmpty()
        /**
         * For a docId like "primary:Download/foo.zip" this gives "Download/foo.zip"; if nothing
         * follows the colon, the whole docId is kept.
         */
        return docId.substringAfter(':').ifBlank { docId }
    }

    /** Android 11+ 是否已获 MANAGE_EXTERNAL_STORAGE（"所有文件访问权限"），旧版本恒为 true。 */
    fun hasAllFiles(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()

    /** 公共下载目录。取不到或不是目录就返回 null。 */
    fun downloadsDir(): File? =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.takeIf { it.isDirectory }

    /** 列出公共下载目录里的非空 .zip（按新到旧，最多 5 个）。 */
    suspend fun localZips(context: Context): List<File> = withContext(Dispatchers.IO) {
        // If there is no usable Downloads directory, nothing is listed and importFromDownloads
        // returns an empty report list.
        val dir = downloadsDir() ?: return@withContext emptyList()
        // Zero-length files are dropped here, and a null result from listFiles becomes an empty
        // list.
        dir.listFiles { f -> f.isFile && f.name.lowercase().endsWith(".zip") && f.length() > 0 }
            ?.sortedByDescending { it.lastModified() }?.take(5)?.toList() ?: emptyList()
    }

    /**
     * 直接文件访问方式导入下载目录里最新的几个 .zip（用于"所有文件访问"权限）。
     * 包装成 file:// Uri 后走和其它导入相同的 [Importer.importZip] 路径。
     */
    suspend fun importFromDownloads(
        context: Context,
        modeOverride: String?,
        onProgress: (String, Float) -> Unit,
    ): List<Importer.Report> = withContext(Dispatchers.IO) {
        val reports = mutableListOf<Importer.Report>()
        val files = localZips(context)
        if (files.isEmpty()) return@withContext reports
        files.forEachIndexed { i, f ->
            onProgress("读取 ${f.name}", i.toFloat() / files.size)
            val uri = Uri.fromFile(f)
            // Each archive gets an equal share of the overall bar: with 4 files, index 2 at an
            // inner fraction of 0.5 reports (2 + 0.5) / 4 = 0.625.
            reports += Importer.importZip(context, uri, modeOverride) { p, q ->
                onProgress(p, (i + q) / files.size)
            }
        }
        reports
    }

    /** 列出目录里的 .zip 候选（按修改时间从新到旧）。 */
    suspend fun scan(context: Context, treeUri: Uri): List<Candidate> = withContext(Dispatchers.IO) {
        val out = mutableListOf<Candidate>()
        // file:// 文件夹（不是 SAF 文档树）：直接列目录里的 .zip
        if (treeUri.scheme == "file") {
            // Unlike localZips, this branch keeps empty files and does not cap the count.
            File(treeUri.path.orEmpty()).listFiles { f -> f.isFile && f.name.lowercase().endsWith(".zip") }
                ?.forEach { out += Candidate(Uri.fromFile(it), it.name, it.lastModified(), it.length()) }
            return@withContext out.sortedByDescending { it.modified }
        }
        try {
            // getTreeDocumentId throws on a Uri that is not a tree, and the catch below turns that
            // into an empty result.
            val parentId = DocumentsContract.getTreeDocumentId(treeUri)
            val childUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId)
            val projection = arrayOf(
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                DocumentsContract.Document.COLUMN_SIZE,
            )
            context.contentResolver.query(childUri, projection, null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    // A row without an id or a name cannot yield a Uri or a label, so it is
                    // skipped.
                    val docId = c.getString(0) ?: continue
                    val name = c.getString(1) ?: continue
                    if (!name.lowercase().endsWith(".zip")) continue
                    // A missing timestamp or size becomes 0, which sorts the entry last and puts a
                    // size of 0 into the import marker key.
                    val modified = if (c.isNull(2)) 0L else c.getLong(2)
                    val size = if (c.isNull(3)) 0L else c.getLong(3)
                    val uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)
                    out += Candidate(uri, name, modified, size)
                }
            }
        } catch (_: Exception) { /* 权限被收回等：返回空列表而不是崩溃 */ }
        // Sorting after the loop puts the newest files first whatever order the provider returned.
        out.sortedByDescending { it.modified }
    }

    /**
     * 抓取最新几个 .zip 并逐个合并，每个导入后在 [Store] 里记一笔导入标记。
     */
    suspend fun importLatest(
        context: Context,
        treeUri: Uri,
        modeOverride: String?,
        limit: Int = 3,
        onProgress: (String, Float) -> Unit,
    ): List<Importer.Report> = withContext(Dispatchers.IO) {
        val reports = mutableListOf<Importer.Report>()
        // Only the newest limit archives are kept; a limit of 0 gives none, and a negative limit
        // makes take throw.
        val candidates = scan(context, treeUri).take(limit)
        if (candidates.isEmpty()) return@withContext reports
        candidates.forEachIndexed { i, cand ->
            onProgress("读取 ${cand.name}", i.toFloat() / candidates.size)
            val r = Importer.importZip(context, cand.uri, modeOverride) { p, f ->
                onProgress(p, (i + f) / candidates.size)
            }
            // The marker is written after every import returns, whatever the report says, and
            // files with the same name and size share one key.
            reports += r
            // 按文件名 + 大小记一笔导入标记
            Store.markImported("file:${cand.name}:${cand.size}", "zip")
        }
        reports
    }
}
