/*
 * Replaces a card with the same id or appends it, saves the result through PersonaEngine.saveCards
 * and calls personaScreenRefresh with all four screen states.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

suspend fun updateCard(
    card: PersonaEngine.Card,
    cards: MutableState<List<PersonaEngine.Card>>,
    world: MutableState<List<PersonaWorldEntry>>,
    defaults: MutableState<Map<String, String>>,
    sections: MutableState<Map<String, List<String>>>
) {
    // Ids [a, b] with card b give [a, new b] in place, while card c gives [a, b, c]; every card
    // with a matching id is replaced.
    val updated = if (cards.value.any { it.id == card.id }) {
        cards.value.map { if (it.id == card.id) card else it }
    } else {
        cards.value + card
    }
    PersonaEngine.saveCards(updated)
    personaScreenRefresh(cards, world, defaults, sections)
}
