/*
 * onRestore receives the bound message first, and onDismissBackup runs only if onRestore returns
 * without throwing.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.Msg

/** 备份内容弹窗：恢复该消息后关闭弹窗。 */
internal class RecallDialogsRestoreAction(
    private val onRestore: (Msg) -> Unit,
    private val msg: Msg,
    private val onDismissBackup: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onRestore(msg)
        onDismissBackup()
    }
}
