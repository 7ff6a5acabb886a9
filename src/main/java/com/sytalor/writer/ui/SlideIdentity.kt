/*
 * Returns the width unchanged, so forward entry starts one full width to the right.
 */
package com.sytalor.writer.ui

internal object SlideIdentity : (Int) -> Int {
    override fun invoke(w: Int) = w
}
