/*
 * One-argument callback that passes the received session and the held state to setRenameTarget.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Session

class RenameTargetSetter(private val renameTarget: MutableState<Session?>) : (Session) -> Unit {
    override fun invoke(it: Session) {
        setRenameTarget(renameTarget, it)
    }
}
