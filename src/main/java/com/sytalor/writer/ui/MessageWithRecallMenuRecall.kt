/*
 * Writes false to the shared menuOpen state before onRecall runs, so the menu is closed even if
 * onRecall throws.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

// 关闭菜单后撤回
internal class MessageWithRecallMenuRecall(
    private val onRecall: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onRecall()
    }
}
