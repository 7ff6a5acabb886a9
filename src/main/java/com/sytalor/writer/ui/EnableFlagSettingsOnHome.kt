package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

internal object EnableFlagSettingsOnHome : (Settings) -> Settings {
    /**
     * Positional copy(true): the first Settings parameter becomes true, as in the setup variant.
     */
    override fun invoke(s: Settings) = s.copy(true)
}
