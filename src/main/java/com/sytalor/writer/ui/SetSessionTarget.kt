package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Session

/** 设定 / 清空待重命名的会话；非空时 Root 弹出重命名框。 */
internal fun setRenameTarget(renameTarget: MutableState<Session?>, s: Session?) {
    renameTarget.value = s
}

/** 设定 / 清空待删除的会话；非空时 Root 弹出删除确认框。 */
internal fun setDeleteTarget(deleteTarget: MutableState<Session?>, s: Session?) {
    deleteTarget.value = s
}
