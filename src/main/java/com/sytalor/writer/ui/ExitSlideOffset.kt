/*
 * Returns -dx for any width, the mirror of EnterSlideOffset for outgoing content.
 */
package com.sytalor.writer.ui

internal class ExitSlideOffset(private val dx: Int) : (Int) -> Int {
    override fun invoke(w: Int) = -dx
}
