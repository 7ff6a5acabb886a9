package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Store
import kotlinx.coroutines.launch

// 输入卡的深度思考强度与智能搜索：界面立即更新，kv 在后台写入，起流时读取。
internal fun persistThinkingEffort(state: MutableState<String>, effort: String) {
    state.value = effort
    AppState.scope.launch { Store.kvSet("thinking_effort", effort) }
}

internal fun persistWebSearch(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
    AppState.scope.launch { Store.kvSet("web_search", if (enabled) "1" else "0") }
}
