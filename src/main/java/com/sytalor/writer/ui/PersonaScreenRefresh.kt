/*
 * Overwrites four MutableState holders one after another, so any composable reading them
 * recomposes with fresh values; as a suspend function it must be called from a coroutine.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.core.Store
import com.sytalor.writer.domain.PersonaEngine

/**
 * 人设页的状态整体从 PersonaEngine 重新读一遍：卡片、世界条目、每个门的默认卡与段落。
 */
internal suspend fun personaScreenRefresh(
    cards: MutableState<List<PersonaEngine.Card>>,
    world: MutableState<List<PersonaWorldEntry>>,
    defaults: MutableState<Map<String, String>>,
    sections: MutableState<Map<String, List<String>>>
) {
    cards.value = PersonaEngine.listCards()
    world.value = PersonaEngine.listWorld()
    // A missing persona_default_<door> key becomes an empty string, so every door in DOORS still
    // gets a map entry.
    defaults.value = PersonaEngine.DOORS.associateWith { Store.kvGet("persona_default_$it").orEmpty() }
    sections.value = PersonaEngine.DOORS.associateWith {
        // The raw persona_sections_<door> value, possibly null, goes to selectedSections, and its
        // result becomes that door's list.
        PersonaEngine.selectedSections(it, Store.kvGet("persona_sections_$it"))
    }
}
