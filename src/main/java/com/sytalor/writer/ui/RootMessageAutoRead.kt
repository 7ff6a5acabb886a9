/*
 * Speaks each message's content when the autoRead setting is on, using the held context and the
 * current settings.
 */
package com.sytalor.writer.ui

import android.content.Context
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg

internal class RootMessageAutoRead(private val appContext: Context) : (Msg) -> Unit {
    override fun invoke(m: Msg) {
        if (AppState.settings.value.autoRead) AutoRead.speak(appContext, m.content, AppState.settings.value)
    }
}
