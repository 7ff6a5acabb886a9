/*
 * Returns -w/3, truncated toward zero. For example, a width of 1000 gives -333.
 */
package com.sytalor.writer.ui

internal object SlideNegateThird : (Int) -> Int {
    override fun invoke(w: Int) = -w / 3
}
