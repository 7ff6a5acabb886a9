/*
 * Removes a world entry by id, saves the remaining list through PersonaEngine.saveWorld, then
 * calls personaScreenRefresh with all four screen states.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

suspend fun deleteWorldEntry(
    world: MutableState<List<PersonaWorldEntry>>,
    entry: PersonaWorldEntry,
    cards: MutableState<List<PersonaEngine.Card>>,
    defaults: MutableState<Map<String, String>>,
    sections: MutableState<Map<String, List<String>>>
) {
    // Matching is by id alone, so every entry sharing that id is dropped, and an unknown id saves
    // the list unchanged.
    val updated = world.value.filter { it.id != entry.id }
    PersonaEngine.saveWorld(updated)
    personaScreenRefresh(cards, world, defaults, sections)
}
