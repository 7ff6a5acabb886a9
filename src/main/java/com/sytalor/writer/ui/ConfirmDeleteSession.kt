/*
 * Callback that deletes the captured session by its id through AppState, then passes null for the
 * held state to setDeleteTarget.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Session

class ConfirmDeleteSession(
    private val s: Session,
    private val deleteTarget: MutableState<Session?>,
) : () -> Unit {
    override fun invoke() {
        AppState.deleteSession(s.id)
        setDeleteTarget(deleteTarget, null)
    }
}
