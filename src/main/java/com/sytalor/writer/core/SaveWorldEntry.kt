/*
 * Upserts a world entry, then sets the entry state to the entries of that entry's world only.
 */
package com.sytalor.writer.core

suspend fun saveEntry(entry: WorldEntry) { Store.upsertWorldEntry(entry); AppState._entries.value = Store.worldEntries(entry.worldId) }
