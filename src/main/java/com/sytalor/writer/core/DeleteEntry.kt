/*
 * Deletes one world entry, then reloads the entries of worldId from Store.
 */
package com.sytalor.writer.core

suspend fun deleteEntry(id: String, worldId: String) {
    Store.deleteWorldEntry(id); AppState._entries.value = Store.worldEntries(worldId)
}
