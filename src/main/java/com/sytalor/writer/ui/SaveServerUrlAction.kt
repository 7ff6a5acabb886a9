/*
 * Saves the typed server address through License.configureBaseUrl and reports the outcome with a
 * short toast; a null result is treated as success.
 */
package com.sytalor.writer.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.License

internal class SaveServerUrlAction(
    private val context: Context,
    private val serverUrlInput: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        val error = License.configureBaseUrl(serverUrlInput.value, context)
        if (error == null) {
            // Replaces the field with License.baseUrl, so it shows the address as License now
            // reports it rather than the raw typed text.
            serverUrlInput.value = License.baseUrl(context)
            // The toast text means "server address saved".
            Toast.makeText(context, "服务器地址已保存", Toast.LENGTH_SHORT).show()
        } else {
            // Any non-null result is shown as the toast text, and the field keeps the typed text
            // so it can be corrected.
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        }
    }
}
