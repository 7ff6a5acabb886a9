/*
 * Deletes a world from Store, then reloads assets in AppState.
 */
package com.sytalor.writer.core

suspend fun deleteWorld(id: String) { Store.deleteWorld(id); AppState.refreshAssets() }
