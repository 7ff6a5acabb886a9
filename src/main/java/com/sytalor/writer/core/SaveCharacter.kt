/*
 * Inserts or updates a character card, then refreshes the loaded assets.
 */
package com.sytalor.writer.core

internal suspend fun saveCharacter(c: CharacterCard) {
    Store.upsertCharacter(c); AppState.refreshAssets()
}
