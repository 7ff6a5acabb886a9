package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

/**
 * Stateless, so one shared instance serves as the settings-update function.
 */
object EnableOption : (Settings) -> Settings {
    override fun invoke(it: Settings): Settings {
        // Sets only the first Settings property to true; all others keep their values.
        return it.copy(true)
    }
}
