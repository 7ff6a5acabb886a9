/*
 * Deletes a memory from Store, then refreshes the memory list in AppState.
 */
package com.sytalor.writer.core

suspend fun deleteMemory(id: String) { Store.deleteMemory(id); AppState.refreshMemories() }
