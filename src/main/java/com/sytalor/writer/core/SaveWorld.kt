/*
 * Upserts a world book into the store, then asks AppState to refresh its assets.
 */
package com.sytalor.writer.core

suspend fun saveWorld(book: WorldBook) { Store.upsertWorld(book); AppState.refreshAssets() }
