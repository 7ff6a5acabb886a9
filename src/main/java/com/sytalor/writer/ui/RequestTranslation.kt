package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg

/** Ask for the given message's translation. */
object RequestTranslation : (Msg) -> Unit {
    /**
     * This is a single shared object because it captures no state, and each message goes straight
     * to AppState.
     */
    override fun invoke(m: Msg) {
        AppState.requestTranslation(m)
    }
}
