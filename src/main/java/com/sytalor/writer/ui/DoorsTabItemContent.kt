/*
 * Draws one row of the doors list: the index picks a door name, which keys the lookups for its
 * visual, label, default card and sections. These go to DoorCard with callbacks bound to that
 * door, followed by a 12 dp gap. The expanded door is one name in expandedDelegate, shared by
 * every row, so at most one row is expanded at a time.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sytalor.writer.domain.PersonaEngine

internal class DoorsTabItemContent(
    private val items: List<String>,
    private val cards: List<PersonaEngine.Card>,
    private val defaults: Map<String, String>,
    private val sectionsMap: Map<String, List<String>>,
    private val onSetDefault: (String, String) -> Unit,
    private val onToggleSection: (String, String) -> Unit,
    private val expandedDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val door = items[index]
        // A door missing from either table still renders, using DOOR_FALLBACK and its own name as
        // the label.
        val visual = DOOR_VISUALS[door] ?: DOOR_FALLBACK
        val label = PersonaEngine.DOOR_LABELS[door] ?: door
        val selectedId = defaults[door] ?: ""
        // This is null when no card's id matches the door's recorded default.
        val defaultCard = cards.firstOrNull {  it.id == selectedId  }
        val sectionList = sectionsMap[door] ?: emptyList<String>()
        val isExpanded = expandedDelegate.value == door
        // Keyed on the door so the wrappers are reused across recompositions.
        val onExpandToggle = remember(door) { DoorsTabExpandToggle(door, expandedDelegate) }
        val onSetDefaultId = remember(onSetDefault, door) { DoorsTabSetDefault(onSetDefault, door) }
        val onToggleSectionId = remember(onToggleSection, door) { DoorsTabToggleSection(onToggleSection, door) }
        DoorCard(door, visual, label, cards, defaultCard, defaults, sectionList, isExpanded, onExpandToggle, onSetDefaultId, onToggleSectionId)
        Spacer(Modifier.height(12.dp))
    }

}
