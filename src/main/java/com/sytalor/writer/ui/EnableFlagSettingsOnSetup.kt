package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

internal object EnableFlagSettingsOnSetup : (Settings) -> Settings {
    /**
     * Sets onboarded to true, as in EnableFlagSettings.
     */
    override fun invoke(s: Settings) = s.copy(onboarded = true)
}
