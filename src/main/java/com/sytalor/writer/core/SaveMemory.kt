/*
 * Saves a memory to the store, reloads the memory list, then shows a confirmation toast.
 */
package com.sytalor.writer.core

suspend fun saveMemory(memory: Memory) {
    Store.upsertMemory(memory); AppState.refreshMemories(); AppState.toast("已保存设定")
}
