// Test support for the Providers / Usage / Memory route tests: replace a field's text, tap the last of several same-named nodes.
package com.sytalor.writer.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.sytalor.writer.host.Screen

/** Replaces the text of the field now showing [old] (the field's own SetText action, as a user's select-all + type). */
internal fun Screen.replaceText(old: String, new: String): Screen {
    val field = nodes().first { it.config.getOrNull(SemanticsProperties.EditableText)?.text == old }
    field.config[SemanticsActions.SetText].action!!(AnnotatedString(new))
    host.requestFrame()
    return idle()
}

/** Taps the last node showing exactly [text] (the lower row, or the dialog's button over the screen's), scrolled into view. */
internal fun Screen.clickLastOf(text: String): Screen {
    fun last() = nodes().last { text in texts(it) }
    var parent = last().parent
    while (parent != null) {
        val scrollBy = parent.config.getOrNull(SemanticsActions.ScrollBy)?.action
        if (scrollBy != null) scrollBy(0f, last().let { it.positionInWindow.y + it.size.height / 2 } - parent.boundsInWindow.center.y).also { idle(500) }
        parent = parent.parent
    }
    return tap(last().boundsInWindow.center)
}
