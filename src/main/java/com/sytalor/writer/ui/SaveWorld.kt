/*
 * Save callback that builds a new WorldBook with a fresh id and the current time, stores it
 * through AppState and closes the add form.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.WorldBook

internal class SaveWorld(
    private val nameDelegate: MutableState<String>,
    private val descDelegate: MutableState<String>,
    private val addWorldDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A blank name does nothing and keeps the form open, but the description may be blank.
        if (nameDelegate.value.isNotBlank()) {
            AppState.saveWorld(
                    WorldBook(
                            Ids.new("w"),
                            nameDelegate.value.trim(),
                            descDelegate.value.trim(),
                            Ids.now()
                    )
            )
            // The name and description states are not reset here.
            addWorldDelegate.value = false
        }
    }
}
