/*
 * Reloads characters and worlds; entries come only from the first world, or stay empty when none
 * exist.
 */
package com.sytalor.writer.core

/** 刷新角色卡/世界书(含条目) */
internal suspend fun refreshAssets() {
    AppState._characters.value = Store.characters()
    AppState._worlds.value = Store.worlds()
    val first = AppState._worlds.value.firstOrNull()?.id
    AppState._entries.value = if (first == null) emptyList() else Store.worldEntries(first)
}
