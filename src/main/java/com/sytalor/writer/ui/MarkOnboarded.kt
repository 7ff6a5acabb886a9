package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

/**
 * copy(onboarded = true) names the flag, so reordering Settings parameters leaves it unchanged.
 */
private object MarkOnboarded : (Settings) -> Settings {
    // Sets the onboarded flag, keeping everything else
    override fun invoke(s: Settings) = s.copy(onboarded = true)
}
