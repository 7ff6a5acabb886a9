/*
 * Passes the door and card id to PersonaEngine.setDefault without refreshing any screen state.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.domain.PersonaEngine

suspend fun applyDefault(door: String, id: String) {
    PersonaEngine.setDefault(door, id)
}
