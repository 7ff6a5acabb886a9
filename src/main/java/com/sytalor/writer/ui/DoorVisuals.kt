package com.sytalor.writer.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star

// 每个门的样子；budget 与 PersonaEngine.buildPrompt 给世界设定的字数上限一致。
internal val DOOR_VISUALS: Map<String, DoorVisual> = mapOf(
    "novel" to DoorVisual("写小说时带上的人设", Icons.Filled.Edit, Yc.primary, 4000, emptyMap()),
    "tavern" to DoorVisual("角色对话时带上的人设", Icons.Filled.Face, Yc.Warn, 2400, emptyMap()),
    "real" to DoorVisual("日常对话时带上的人设", Icons.Filled.Person, Yc.ok, 800, emptyMap()),
)

internal val DOOR_FALLBACK = DoorVisual("", Icons.Filled.Star, Yc.primary, 800, emptyMap())
