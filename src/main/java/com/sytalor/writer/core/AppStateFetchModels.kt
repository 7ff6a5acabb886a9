/*
 * Fetches one provider's model list with its first non-blank key and caches it in memory and in
 * the key-value store; an unknown provider, no key or a failed request stops early.
 */
package com.sytalor.writer.core

import com.sytalor.writer.net.Api
import org.json.JSONArray

/** AppState.fetchModels 的协程体：拉取服务商的可用模型并缓存。 */
internal class AppStateFetchModels(private val providerId: String) {
    suspend fun run() {
    val p = Store.providers().firstOrNull { it.id == providerId } ?: return
    val key = p.keys.firstOrNull { it.isNotBlank() } ?: run { AppState.toast("先添加 API Key"); return }
    val models = Api.testKey(p.baseUrl, key)
        .onFailure { AppState.toast("获取模型失败：" + (it.message ?: "")) }.getOrElse { return }
    // Replaces the map with an updated copy, so other providers' entries are kept.
    AppState._remoteModels.value = AppState._remoteModels.value.toMutableMap().also { it[providerId] = models }
    Store.kvSet("models_$providerId", JSONArray(models).toString())
    AppState.toast("已获取 ${models.size} 个可用模型")
    }
}
