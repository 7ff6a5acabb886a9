/*
 * Save callback that turns the draft text into a WorldEntry of the given world, hands it to
 * AppState and then empties the draft.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.WorldBook
import com.sytalor.writer.core.WorldEntry

internal class SaveEntry(
    private val world: WorldBook,
    private val draftDelegate: MutableState<String>,
    // 编辑已有条目时是它的 id，新条目由调用处另起一个
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        // Input is "key|content"; both the ASCII and the full-width bar separate the parts.
        val parts = draftDelegate.value.split("|", "｜")
        // A blank key skips the save and leaves the draft as it is, so "|text" or "   " does
        // nothing.
        if (parts.isNotEmpty() && parts[0].isNotBlank()) {
            // Only the first two parts are used, so "sword｜sharp|old" saves key "sword" and
            // content "sharp", and a draft with no bar gets empty content.
            AppState.saveEntry(
                    WorldEntry(
                            id,
                            world.id,
                            parts[0].trim(),
                            if (parts.size > 1) parts[1].trim() else "",
                            true,
                            0
                    )
            )
            // The draft is cleared only after a save, so a rejected draft stays for correction.
            draftDelegate.value = ""
        }
    }
}
