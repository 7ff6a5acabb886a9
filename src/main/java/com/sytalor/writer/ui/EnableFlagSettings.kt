package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

/**
 * copy(true) is positional; reordering Settings parameters changes which flag is set.
 */
private object EnableFlagSettings : (Settings) -> Settings {
    // Sets the first settings flag, keeping everything else
    override fun invoke(s: Settings) = s.copy(true)
}
