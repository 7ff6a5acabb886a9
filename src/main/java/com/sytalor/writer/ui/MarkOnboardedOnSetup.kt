package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

internal object MarkOnboardedOnSetup : (Settings) -> Settings {
    /**
     * Sets onboarded to true, as in MarkOnboarded.
     */
    override fun invoke(s: Settings) = s.copy(onboarded = true)
}
