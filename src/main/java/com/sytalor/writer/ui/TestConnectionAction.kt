/*
 * Suspending check of a provider's base URL with one key through AppState.testKey, which writes a
 * readable result message into the given state.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Provider

/** ProvidersScreen：调用 testKey 测试连通性，然后回填提示. */
internal class TestConnectionAction(
    private val provider: Provider,
    private val key: String,
    private val testMsgState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        val r = AppState.testKey(provider.baseUrl, key)
        // On success the message counts the items in the returned list; on failure it shows the
        // exception message, or nothing after the prefix when that message is null.
        testMsgState.value =
            if (r.isSuccess) "连通正常，可用 ${r.getOrThrow().size} 个模型"
            else "失败：${r.exceptionOrNull()?.message ?: ""}"
    }
}
