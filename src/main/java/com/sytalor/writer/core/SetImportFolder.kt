/*
 * Stores the import folder Uri in its string form under the import_tree key.
 */
package com.sytalor.writer.core

import android.net.Uri

suspend fun setImportFolder(uri: Uri) { Store.kvSet("import_tree", uri.toString()) }
