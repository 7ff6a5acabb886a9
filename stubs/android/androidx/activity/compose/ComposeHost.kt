// Stands in for the Android view tree that shows setContent: a Compose desktop ImageComposeScene on the main looper.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.Image

/**
 * Frames are rendered on the main looper and timed by its clock: at once after a state change or
 * input outside a frame, 16 ms later while the scene still has invalidations (animations).
 * Tests and the launcher's window send input to [scene], then call [requestFrame].
 */
class ComposeHost internal constructor(private val activity: ComponentActivity, content: @Composable () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val clipboard = HostClipboard(activity)
    private val metrics = activity.resources.displayMetrics
    val scene = ImageComposeScene(
        metrics.widthPixels, metrics.heightPixels,
        Density(metrics.density, activity.resources.configuration.fontScale),
        coroutineContext = Dispatchers.Main,
    )
    /** The last rendered frame, or null before the first. */
    var lastFrame: Image? = null
        private set
    private var rendering = false
    private var dueAt = Long.MAX_VALUE
    private val frameTask = Runnable { render() }
    private val writes = Snapshot.registerGlobalWriteObserver { requestFrame() }
    private val applies = Snapshot.registerApplyObserver { _, _ -> requestFrame() }

    init {
        open += this
        setContent(content)
        render()
    }

    fun setContent(content: @Composable () -> Unit) {
        scene.setContent {
            CompositionLocalProvider(
                LocalContext provides activity,
                LocalClipboardManager provides clipboard,
                LocalClipboard provides clipboard,
                content = content,
            )
        }
        requestFrame()
    }

    /** Schedules a frame on the main looper (any thread); changes made while a frame renders are ignored. */
    fun requestFrame(delayMillis: Long = 0) {
        if (rendering && Looper.myLooper() == handler.looper) return
        synchronized(this) {
            val at = SystemClock.uptimeMillis() + delayMillis
            if (at >= dueAt) return
            dueAt = at
            handler.removeCallbacks(frameTask)
            handler.postAtTime(frameTask, at)
        }
    }

    /** Renders a frame now, at the looper clock's time (main thread only). */
    fun render(): Image {
        synchronized(this) {
            dueAt = Long.MAX_VALUE
            handler.removeCallbacks(frameTask)
        }
        rendering = true
        try {
            lastFrame?.close()
            lastFrame = scene.render(SystemClock.uptimeMillis() * 1_000_000)
        } finally {
            rendering = false
        }
        if (scene.hasInvalidations()) requestFrame(16)
        return lastFrame!!
    }

    internal fun close() {
        if (!open.remove(this)) return
        writes.dispose()
        applies.dispose()
        handler.removeCallbacks(frameTask)
        scene.close()
    }

    companion object {
        private val open = LinkedHashSet<ComposeHost>()

        /** Closes every scene; the test host calls it between tests, where activities are not destroyed. */
        fun closeAll() = open.toList().forEach { it.close() }
    }
}
