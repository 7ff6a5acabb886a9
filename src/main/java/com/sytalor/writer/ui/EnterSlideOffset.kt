package com.sytalor.writer.ui

private class EnterSlideOffset(private val dx: Int) : (Int) -> Int {
    /**
     * Ignores the measured width; the settings slide always uses the fixed dx.
     */
    override fun invoke(w: Int) = dx
}
