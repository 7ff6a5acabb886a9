/*
 * Builds the three attachment entry points for the composer. Each one registers an activity-result
 * launcher, and a successful result is passed to AttachImages or AttachFile in a coroutine scope
 * tied to the composition. The returned lambdas only start the launchers; copying and list updates
 * happen in the result callbacks. The camera path must remember its target URI between launch and
 * result.
 */
package com.sytalor.writer.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import java.io.File

/** 附件面板的三个入口：选图、选文件、拍照。 */
internal class AttachmentActions(
    val pickImages: () -> Unit,
    val pickFile: () -> Unit,
    val camera: () -> Unit,
)

// 选择结果复制进缓存后加入 attachments。
@Composable
internal fun rememberAttachmentActions(attachments: MutableState<List<AttachmentItem>>): AttachmentActions {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * GetMultipleContents gives an empty list on cancel, and AttachImages then adds nothing and
     * shows no toast.
     */
    val images = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        scope.launch(block = AttachImages(uris, context, attachments))
    }
    val file = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch(block = AttachFile(context, uri, attachments))
    }
    // 拍照写入的缓存文件
    val shot = remember { mutableStateOf<Uri?>(null) }
    /**
     * The URI is read back from shot because the TakePicture result only carries a success flag.
     */
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = shot.value
        if (ok && uri != null) scope.launch(block = AttachImages(listOf(uri), context, attachments))
    }
    /**
     * Each camera press creates a new timestamped file under cacheDir, so a later shot never
     * reuses an earlier target.
     */
    return AttachmentActions(
        pickImages = { images.launch("image/*") },
        pickFile = { file.launch(arrayOf("*/*")) },
        camera = {
            val uri = Uri.fromFile(File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg"))
            shot.value = uri
            camera.launch(uri)
        },
    )
}
