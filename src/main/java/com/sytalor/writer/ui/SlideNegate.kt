/*
 * Returns -width, so back entry starts one full width to the left.
 */
package com.sytalor.writer.ui

internal object SlideNegate : (Int) -> Int {
    override fun invoke(w: Int) = -w
}
