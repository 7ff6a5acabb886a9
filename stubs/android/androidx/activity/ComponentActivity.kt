// Stand-in for androidx.activity.ComponentActivity: an Activity whose back press goes to BackHandler first.
package androidx.activity

import android.app.Activity
import androidx.activity.compose.ComposeHost

open class ComponentActivity : Activity() {
    /** The scene that setContent renders into; null until setContent runs. */
    var composeHost: ComposeHost? = null
        internal set

    /** Enabled BackHandler callbacks, innermost (last composed) last. */
    internal val backCallbacks = ArrayList<BackCallback>()

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    override fun onDestroy() {
        composeHost?.close()
        composeHost = null
        super.onDestroy()
    }

    internal class BackCallback(var enabled: Boolean, var onBack: () -> Unit)
}
