/*
 * Returns the width unchanged as the offset, so back-navigation exit slides one full width right.
 */
package com.sytalor.writer.ui

internal object BackExitSlideOffset : (Int) -> Int {
    override fun invoke(w: Int) = w
}
