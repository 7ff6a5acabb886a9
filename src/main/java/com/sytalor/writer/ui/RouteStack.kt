/*
 * Keeps a Compose snapshot list of routes and sets the forward flag to match each push or pop.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** 前进：先标方向再入栈，让过渡动画读到这一次的方向。 */
internal fun pushRoute(stack: SnapshotStateList<Route>, forward: MutableState<Boolean>, r: Route) {
    forward.value = true
    stack.add(r)
}

/** 返回：栈底那一页不出栈。 */
internal fun popRoute(stack: SnapshotStateList<Route>, forward: MutableState<Boolean>) {
    // With one route left the call does nothing at all, and forward stays unchanged.
    if (stack.size > 1) {
        forward.value = false
        stack.removeAt(stack.lastIndex)
    }
}
