/*
 * Deletes one world entry by id, saves the remaining list through PersonaEngine, then reloads the
 * screen states.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

private suspend fun deleteEntryAndRefresh(
    world: MutableState<List<PersonaWorldEntry>>,
    id: String,
    cards: MutableState<List<PersonaEngine.Card>>,
    defaults: MutableState<Map<String, String>>,
    sectionsMap: MutableState<Map<String, List<String>>>
) {
    // An id that matches nothing still triggers a save of the unchanged list.
    PersonaEngine.saveWorld(world.value.filter { it.id != id })
    personaScreenRefresh(cards, world, defaults, sectionsMap)
}
