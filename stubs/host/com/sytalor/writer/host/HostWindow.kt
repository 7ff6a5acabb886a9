// The launcher's window: a plain Swing frame showing the scene's frames; its mouse and keys are replayed on the main thread.
package com.sytalor.writer.host

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import java.awt.AWTEvent
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.KeyAdapter
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import java.util.concurrent.ConcurrentLinkedQueue
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import org.jetbrains.skia.Image
import java.awt.event.KeyEvent as AwtKeyEvent

class HostWindow(private val activity: ComponentActivity) {
    private val host = activity.composeHost!!
    private val input = ConcurrentLinkedQueue<AWTEvent>()
    @Volatile var isOpen = true
        private set
    @Volatile private var image: BufferedImage? = null
    private var shown: Image? = null
    private lateinit var frame: JFrame
    private val panel = object : JPanel() {
        override fun paintComponent(g: Graphics) {
            super.paintComponent(g)
            image?.let { g.drawImage(it, 0, 0, null) }
        }
    }

    init {
        val metrics = activity.resources.displayMetrics
        val size = Dimension(metrics.widthPixels, metrics.heightPixels)
        SwingUtilities.invokeAndWait {
            panel.preferredSize = size
            panel.background = java.awt.Color.WHITE
            panel.isFocusable = true
            // Only presses, releases, drags and wheel turns are queued. Plain mouse moves are not,
            // so the UI gets no hover, Enter or Exit events, unlike a Compose desktop window.
            val mouse = object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent) { input += e }
                override fun mouseReleased(e: MouseEvent) { input += e }
                override fun mouseDragged(e: MouseEvent) { input += e }
                override fun mouseWheelMoved(e: MouseWheelEvent) { input += e }
            }
            panel.addMouseListener(mouse)
            panel.addMouseMotionListener(mouse)
            panel.addMouseWheelListener(mouse)
            panel.addKeyListener(object : KeyAdapter() {
                override fun keyPressed(e: AwtKeyEvent) { input += e }
                override fun keyReleased(e: AwtKeyEvent) { input += e }
                override fun keyTyped(e: AwtKeyEvent) { input += e }
            })
            frame = JFrame(activity.title.toString()).apply {
                defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
                // The frame keeps the display-metrics size it was packed to. Unlike a Compose
                // desktop window, the scene is never resized.
                isResizable = false
                add(panel)
                pack()
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosed(e: WindowEvent) { isOpen = false }
                })
                isVisible = true
            }
            panel.requestFocusInWindow()
        }
    }

    /** Replays the queued mouse and keys on the scene (main thread); Escape not used by the UI is Back. */
    fun replayInput() {
        while (true) {
            val e = input.poll() ?: break
            val time = SystemClock.uptimeMillis()
            when (e) {
                is MouseWheelEvent -> host.scene.sendPointerEvent(
                    PointerEventType.Scroll, e.offset(), scrollDelta = Offset(0f, e.preciseWheelRotation.toFloat()), timeMillis = time,
                )
                // The app is made for touch: a mouse drag scrolls lists as a finger does.
                is MouseEvent -> host.scene.sendPointerEvent(e.touchType() ?: continue, e.offset(), timeMillis = time, type = PointerType.Touch)
                is AwtKeyEvent -> {
                    val used = host.scene.sendAwtKey(e)
                    if (!used && e.id == AwtKeyEvent.KEY_PRESSED && e.keyCode == AwtKeyEvent.VK_ESCAPE) {
                        @Suppress("DEPRECATION") activity.onBackPressed()
                    }
                }
            }
            host.requestFrame()
        }
    }

    /** Shows [frame] if it is not the one already shown. */
    fun show(frame: Image?) {
        if (frame == null || frame === shown) return
        shown = frame
        image = frame.toComposeImageBitmap().toAwtImage()
        panel.repaint()
    }

    fun close() = SwingUtilities.invokeLater { frame.dispose() }

    private fun MouseEvent.offset() = Offset(x.toFloat(), y.toFloat())

    private fun MouseEvent.touchType(): PointerEventType? = when (id) {
        MouseEvent.MOUSE_PRESSED -> PointerEventType.Press
        MouseEvent.MOUSE_DRAGGED -> PointerEventType.Move
        MouseEvent.MOUSE_RELEASED -> PointerEventType.Release
        else -> null
    }
}
