/*
 * Rebuilds the provider-to-model-names map from per-provider JSON arrays in the key-value store,
 * then publishes the whole map in one assignment.
 */
package com.sytalor.writer.core

import org.json.JSONArray

suspend fun loadCachedModels() {
    val map = HashMap<String, List<String>>()
    AppState._providers.value.forEach { p ->
        val cached = Store.kvGet("models_${p.id}") ?: return@forEach
        try {
            val arr = JSONArray(cached)
            val list = buildList { for (i in 0 until arr.length()) add(arr.optString(i)) }
            // Empty arrays are left out, so those providers get no key in the map.
            if (list.isNotEmpty()) map[p.id] = list
        } catch (e: Exception) {
            // An unreadable cache entry is skipped.
        }
    }
    AppState._remoteModels.value = map
}
