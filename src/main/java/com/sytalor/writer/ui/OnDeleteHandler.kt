/*
 * Forwards each invocation to the wrapped onDelete callback, adding nothing else.
 */
package com.sytalor.writer.ui

internal class OnDeleteHandler(
    private val onDelete: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDelete()
    }
}
