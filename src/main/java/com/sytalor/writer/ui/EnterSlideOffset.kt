/*
 * Returns the fixed dx for any width, so the enter distance ignores screen size.
 */
package com.sytalor.writer.ui

internal class EnterSlideOffset(private val dx: Int) : (Int) -> Int {
    override fun invoke(w: Int) = dx
}
