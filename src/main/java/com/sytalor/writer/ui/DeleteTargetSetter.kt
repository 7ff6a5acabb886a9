/*
 * One-argument callback that passes whichever session it receives, along with the held state, to
 * setDeleteTarget.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Session

class DeleteTargetSetter(private val deleteTarget: MutableState<Session?>) : (Session) -> Unit {
    override fun invoke(it: Session) {
        setDeleteTarget(deleteTarget, it)
    }
}
