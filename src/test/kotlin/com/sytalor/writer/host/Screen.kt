// Test helper: drives a ComposeHost scene (render, find by text, click, type, idle the main looper).
package com.sytalor.writer.host

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.ComposeHost
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.toSize
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class Screen(val activity: ComponentActivity) {
    val host: ComposeHost get() = checkNotNull(activity.composeHost) { "setContent was not called" }

    /** Runs what is due on the main looper (frames, effects, results), then [millis] more of its clock. */
    fun idle(millis: Long = 0): Screen = apply {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        if (millis > 0) looper.idleFor(Duration.ofMillis(millis))
    }

    /** All nodes of the merged semantics trees (a button and its label are one node). */
    fun nodes(): List<SemanticsNode> = host.scene.semanticsOwners.flatMap { all(it.rootSemanticsNode) }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

    /** Text, editable text and content description of a node. */
    fun texts(node: SemanticsNode): List<String> = with(node.config) {
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text) +
            getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** The node showing exactly [text], else the first one whose text contains it. */
    fun findOrNull(text: String): SemanticsNode? = nodes().let { all ->
        all.firstOrNull { text in texts(it) } ?: all.firstOrNull { n -> texts(n).any { text in it } }
    }

    fun find(text: String): SemanticsNode =
        findOrNull(text) ?: error("no node with \"$text\"; on screen: ${nodes().flatMap(::texts)}")

    fun has(text: String): Boolean = findOrNull(text) != null

    /** A finger tap at the centre of the node showing [text], scrolled into view first if needed. */
    fun click(text: String): Screen = tap(scrollIntoView(text).find(text).boundsInWindow.center)

    /** Scrolls the scrollable ancestors (their ScrollBy action, as ui-test's performScrollTo) until [text] is in view. */
    fun scrollIntoView(text: String): Screen = apply {
        val metrics = activity.resources.displayMetrics
        val window = Rect(0f, 0f, metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
        var parent = find(text).parent
        while (parent != null) {
            val scrollBy = parent.config.getOrNull(SemanticsActions.ScrollBy)?.action
            if (scrollBy != null) {
                val view = parent.boundsInWindow.intersect(window)
                val b = find(text).let { Rect(it.positionInWindow, it.size.toSize()) }
                fun delta(lo: Float, hi: Float, min: Float, max: Float) = if (hi > max) hi - max else if (lo < min) lo - min else 0f
                val dx = delta(b.left, b.right, view.left, view.right)
                val dy = delta(b.top, b.bottom, view.top, view.bottom)
                // The scroll animates on the looper clock.
                if (dx != 0f || dy != 0f) scrollBy(dx, dy).also { idle(500) }
            }
            parent = parent.parent
        }
    }

    fun tap(at: Offset): Screen {
        host.scene.sendPointerEvent(PointerEventType.Press, at, type = PointerType.Touch)
        host.scene.sendPointerEvent(PointerEventType.Release, at, type = PointerType.Touch)
        host.requestFrame()
        return idle()
    }

    /** Types [text] as key presses into the focused field (click the field first). */
    fun type(text: String): Screen {
        host.scene.typeText(text)
        host.requestFrame()
        return idle()
    }

    companion object {
        fun launch(activity: Class<out ComponentActivity>): Screen = Screen(Robolectric.buildActivity(activity).setup().get()).idle()

        /** Composes [content] in a bare ComponentActivity through setContent. */
        fun compose(content: @Composable () -> Unit): Screen {
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent(content)
            return Screen(activity).idle()
        }
    }
}
