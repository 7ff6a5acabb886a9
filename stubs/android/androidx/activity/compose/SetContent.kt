// Stand-in for androidx.activity.compose.setContent: the composition renders in a ComposeHost scene.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val host = composeHost
    if (host != null) host.setContent(content) else composeHost = ComposeHost(this, content)
}
