package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine

internal class ReplaceWorldEntry(
  private val world: MutableState<List<PersonaWorldEntry>>,
  private val e: PersonaWorldEntry,
  private val cards: MutableState<List<PersonaEngine.Card>>,
  private val defaults: MutableState<Map<String, String>>,
  private val sectionsMap: MutableState<Map<String, List<String>>>,
  private val next: PersonaWorldEntry
) {
  // Swaps the entry with the same id for the edited one, saves, then reloads the screen state.
  suspend operator fun invoke() {
    // Every entry sharing e's id is swapped in place with order kept; if none matches, the list is
    // saved unchanged and next is dropped.
    val list = world.value.map { if (it.id == e.id) next else it }
    PersonaEngine.saveWorld(list)
    personaScreenRefresh(cards, world, defaults, sectionsMap)
  }
}
