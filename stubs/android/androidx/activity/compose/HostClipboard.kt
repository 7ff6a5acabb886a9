// Stands in for Compose for Android's clipboard: Compose's clipboard APIs backed by Android's ClipboardManager.
package androidx.activity.compose

import android.content.ClipData
import android.content.Context
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import android.content.ClipboardManager as AndroidClipboard

@OptIn(ExperimentalComposeUiApi::class)
internal class HostClipboard(context: Context) : ClipboardManager, Clipboard {
    private val android = context.getSystemService(Context.CLIPBOARD_SERVICE) as AndroidClipboard

    override val nativeClipboard: Any get() = android

    private fun text(): String? = android.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()

    private fun put(text: String) = android.setPrimaryClip(ClipData.newPlainText("text", text))

    override fun getText(): AnnotatedString? = text()?.let { AnnotatedString(it) }

    override fun setText(annotatedString: AnnotatedString) = put(annotatedString.text)

    override suspend fun getClipEntry(): ClipEntry? = text()?.let { ClipEntry(StringSelection(it)) }

    override suspend fun setClipEntry(clipEntry: ClipEntry?) {
        val data = clipEntry?.nativeClipEntry as? Transferable ?: return android.clearPrimaryClip()
        if (data.isDataFlavorSupported(DataFlavor.stringFlavor)) put(data.getTransferData(DataFlavor.stringFlavor) as String)
    }
}
