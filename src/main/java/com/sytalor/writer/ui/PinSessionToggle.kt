/*
 * Forwards a pin change to AppState.pinSession with the session's id and the new flag.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Session

internal object PinSessionToggle : (Session, Boolean) -> Unit {
    override fun invoke(s: Session, p: Boolean) {
        AppState.pinSession(s.id, p)
    }
}
