package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

internal object EnableFlagSettingsOnSetup : (Settings) -> Settings {
    /**
     * Positional copy(true), as in EnableFlagSettings: the first Settings parameter becomes true.
     */
    override fun invoke(s: Settings) = s.copy(true)
}
