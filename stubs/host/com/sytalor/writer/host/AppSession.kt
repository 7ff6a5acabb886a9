// The launcher's session: MainActivity under Robolectric, its main looper kept going; a window when DISPLAY is set.
package com.sytalor.writer.host

import android.os.Looper
import com.sytalor.writer.MainActivity
import java.io.File
import java.time.Duration
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-mdpi")
class AppSession {
    @Test
    fun run() {
        val display = !System.getenv("DISPLAY").isNullOrEmpty()
        // Robolectric sets java.awt.headless=true; AWT reads it once (Compose asks on its first frame), so reset it first.
        if (display) System.setProperty("java.awt.headless", "false")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = checkNotNull(activity.composeHost) { "MainActivity did not call setContent" }
        val looper = shadowOf(Looper.getMainLooper())
        if (!display) {
            // Offscreen: 5 s on the looper clock, then the last frame as a PNG.
            repeat(300) { looper.idleFor(Duration.ofMillis(16)); Thread.sleep(3) }
            val png = File("target/launch.png").apply { parentFile.mkdirs() }
            png.writeBytes(host.render().encodeToData(EncodedImageFormat.PNG)!!.bytes)
            println("launch: wrote ${png.absolutePath}")
            return
        }
        val window = HostWindow(activity)
        var last = System.nanoTime()
        while (window.isOpen && !activity.isFinishing) {
            window.replayInput()
            val now = System.nanoTime()
            looper.idleFor(Duration.ofNanos(now - last))
            last = now
            window.show(host.lastFrame)
            Thread.sleep(8)
        }
        window.close()
    }
}
