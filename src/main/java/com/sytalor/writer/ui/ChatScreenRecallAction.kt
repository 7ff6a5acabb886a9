/*
 * Forwards any message to AppState.recallMsg as a plain (Msg) -> Unit callback.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg

internal object ChatScreenRecallAction : (Msg) -> Unit {
    override operator fun invoke(msg: Msg) { AppState.recallMsg(msg) }
}
