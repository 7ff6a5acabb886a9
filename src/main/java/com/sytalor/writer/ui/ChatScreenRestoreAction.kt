/*
 * Restores a recalled message by passing only its id to AppState.restoreFromBackup.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg

// 从备份恢复被撤回的消息
internal class ChatScreenRestoreAction : (Msg) -> Unit {
    override fun invoke(msg: Msg) {
        AppState.restoreFromBackup(msg.id)
    }
}
