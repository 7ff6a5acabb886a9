package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

/**
 * Stateless, so one shared instance serves as the settings-update function.
 */
object MarkOnboardedOnReset : (Settings) -> Settings {
    override fun invoke(it: Settings): Settings {
        // Sets only onboarded to true; all others keep their values.
        return it.copy(onboarded = true)
    }
}
