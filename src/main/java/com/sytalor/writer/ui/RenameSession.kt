/*
 * Callback that makes its bound session the rename target by writing it into the shared state
 * holder.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Session

class RenameSession(
    private val session: Session,
    private val renameTarget: MutableState<Session>
) : () -> Unit {
    override fun invoke() {
        renameTarget.value = session
    }
}
