/*
 * Drops a card by id, saves the rest through PersonaEngine.saveCards, then passes all four screen
 * states to personaScreenRefresh.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

suspend fun removeCard(
    id: String,
    cards: MutableState<List<PersonaEngine.Card>>,
    world: MutableState<List<PersonaWorldEntry>>,
    defaults: MutableState<Map<String, String>>,
    sections: MutableState<Map<String, List<String>>>
) {
    // An id that is not found leaves the list as it is, but it is still saved and refreshed.
    val updated = cards.value.filter { it.id != id }
    PersonaEngine.saveCards(updated)
    personaScreenRefresh(cards, world, defaults, sections)
}
