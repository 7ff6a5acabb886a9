/*
 * Builds a Memory from the title, content and scope states, hands it to AppState.saveMemory, then
 * sets adding to false. The states are shared with the handlers that edit them, so their values
 * are read only when the action is invoked.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Session

internal class SaveMemoryAction(
    private val current: Session?,
    private val title: MutableState<String>,
    private val content: MutableState<String>,
    private val toGlobal: MutableState<Boolean>,
    private val adding: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only title or content saves nothing and leaves adding unchanged.
        if (title.value.isNotBlank() && content.value.isNotBlank()) {
            AppState.saveMemory(
                Memory(
                    Ids.new("mem"),
                    if (toGlobal.value) "global" else "session",
                    // Global memories are not tied to a session
                    if (toGlobal.value) null else current?.id,
                    "other",
                    title.value.trim(),
                    content.value.trim(),
                    Ids.now(),
                    Ids.now(),
                    "manual"
                )
            )
            adding.value = false
        }
    }
}
