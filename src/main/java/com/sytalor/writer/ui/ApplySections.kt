/*
 * Passes the door and section list to PersonaEngine.setSections without refreshing any screen
 * state.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.domain.PersonaEngine

suspend fun applySections(door: String, next: List<String>) {
    PersonaEngine.setSections(door, next)
}
