/*
 * Function object that forwards each call to the supplied delete callback.
 */
package com.sytalor.writer.ui

internal class CharacterDialogDeleteAction(
    private val onDelete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDelete()
    }
}
