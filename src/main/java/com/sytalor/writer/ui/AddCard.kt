/*
 * Appends a card to the current list, saves the new list through PersonaEngine.saveCards, then
 * hands all four screen states to personaScreenRefresh.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

suspend fun addCard(
    card: PersonaEngine.Card,
    cards: MutableState<List<PersonaEngine.Card>>,
    world: MutableState<List<PersonaWorldEntry>>,
    defaults: MutableState<Map<String, String>>,
    sections: MutableState<Map<String, List<String>>>
) {
    // There is no id check, so a card whose id is already present is appended a second time.
    val updated = cards.value + card
    PersonaEngine.saveCards(updated)
    personaScreenRefresh(cards, world, defaults, sections)
}
