/*
 * Writes false to the shared menuOpen state before onViewBackup runs, so the menu is closed even
 * if that callback throws.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

// 关闭菜单后查看备份
internal class MessageWithRecallMenuViewBackup(
    private val onViewBackup: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onViewBackup()
    }
}
