/*
 * Confirms the dialog text by passing the trimmed value to onConfirm, unless it is blank and
 * allowEmpty is false.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class InputDialogConfirm(
    private val allowEmpty: Boolean,
    private val onConfirm: (String) -> Unit,
    private val valueState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // For example, "  " with allowEmpty true sends an empty string.
        if (allowEmpty || valueState.value.isNotBlank()) onConfirm(valueState.value.trim())
    }
}
