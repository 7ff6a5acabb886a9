/*
 * Deletes a character from Store, then reloads assets so AppState reflects it.
 */
package com.sytalor.writer.core

suspend fun deleteCharacter(id: String) { Store.deleteCharacter(id); AppState.refreshAssets() }
