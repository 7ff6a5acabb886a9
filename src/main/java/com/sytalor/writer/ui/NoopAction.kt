/*
 * Click handler that does nothing, for places that need a callback but no action.
 */
package com.sytalor.writer.ui

internal object NoopAction : () -> Unit {
    override fun invoke() {}
}
