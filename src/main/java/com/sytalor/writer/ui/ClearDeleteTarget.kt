/*
 * No-argument callback that hands the held state and null to setDeleteTarget.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Session

class ClearDeleteTarget(private val deleteTarget: MutableState<Session?>) : () -> Unit {
    override fun invoke(): Unit = setDeleteTarget(deleteTarget, null)
}
