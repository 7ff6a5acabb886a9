package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

internal object MarkOnboardedOnHome : (Settings) -> Settings {
    /**
     * Sets onboarded to true, as in the setup variant.
     */
    override fun invoke(s: Settings) = s.copy(onboarded = true)
}
