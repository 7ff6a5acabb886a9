// Stand-in for androidx.activity.compose.rememberLauncherForActivityResult / ManagedActivityResultLauncher; the system's side is SystemPicker.
package androidx.activity.compose

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.sytalor.writer.host.SystemPicker

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val context: Context,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: State<(O) -> Unit>,
) {
    /** Starts the picker; its answer arrives later on the main looper, as from a real activity. */
    fun launch(input: I) {
        val intent = contract.createIntent(context, input)
        Handler(Looper.getMainLooper()).post {
            val (code, data) = SystemPicker.answer(context, intent)
            onResult.value(contract.parseResult(code, data))
        }
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val context = LocalContext.current
    val current = rememberUpdatedState(onResult)
    return remember(contract) { ManagedActivityResultLauncher(context, contract, current) }
}
