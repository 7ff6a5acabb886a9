/*
 * Settings transformer that copies the draft appearance value, read at each call, into a new
 * Settings.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Settings

internal class AppearanceDraftUpdate(
    private val draftAppearance: MutableState<String>
) : (Settings) -> Settings {
    override fun invoke(s: Settings): Settings = s.copy(appearance = draftAppearance.value)
}
