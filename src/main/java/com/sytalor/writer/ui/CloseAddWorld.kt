/*
 * Callback that hides the add-world form by setting addWorldDelegate to false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class CloseAddWorld(private val addWorldDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        addWorldDelegate.value = false
    }
}
