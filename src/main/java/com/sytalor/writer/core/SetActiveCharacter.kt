/*
 * Stores the chosen character id under the active_char key-value setting.
 */
package com.sytalor.writer.core

suspend fun setActiveCharacter(id: String) { Store.kvSet("active_char", id) }
