/*
 * Inserts or replaces one world entry by id, saves the full list through PersonaEngine, then
 * refreshes the cards, world, defaults and section states.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

internal suspend fun saveEntryAndRefresh(
    entry: PersonaWorldEntry,
    world: MutableState<List<PersonaWorldEntry>>,
    cards: MutableState<List<PersonaEngine.Card>>,
    defaults: MutableState<Map<String, String>>,
    sectionsMap: MutableState<Map<String, List<String>>>
) {
    // Replace the entry with the same id, or append it when it is new.
    val list = if (world.value.any { it.id == entry.id }) {
        // Every element with a matching id is replaced, and list order is kept.
        world.value.map { if (it.id == entry.id) entry else it }
    } else {
        world.value + entry
    }
    // world.value is not assigned here, so it changes only through the refresh call.
    PersonaEngine.saveWorld(list)
    personaScreenRefresh(cards, world, defaults, sectionsMap)
}
