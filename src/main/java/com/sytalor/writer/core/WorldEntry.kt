/*
 * An entry in a world, with match keys, content, an enabled flag and a priority.
 */
package com.sytalor.writer.core

data class WorldEntry(
    val id: String, val worldId: String, val keys: String, val content: String,
    val enabled: Boolean = true, val priority: Int = 0,
)
