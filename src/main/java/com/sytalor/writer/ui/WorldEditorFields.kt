/*
 * Shows the editable fields of one world entry: a keys text field, a taller content field and two
 * toggle pills. Each widget reads its value from the caller's MutableState and writes edits
 * straight back to it. The caller therefore owns the values and sees every change at once.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun WorldEditorFields(
    keys: MutableState<String>,
    content: MutableState<String>,
    always: MutableState<Boolean>,
    enabled: MutableState<Boolean>
) {
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        PersonaField(
            "触发词",
            keys.value,
            { keys.value = it },
            "北洋, 一九二八",
            true
        )
        // This field passes false and an extra 140 where the keys field passes only true, so the
        // two fields are configured differently.
        PersonaField(
            "内容",
            content.value,
            { content.value = it },
            "这条世界规矩的内容",
            false,
            140
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each pill negates its own state on tap, so always and enabled flip independently of
            // each other.
            Pill("常驻", always.value, { always.value = !always.value })
            Spacer(Modifier.width(10.dp))
            Pill("启用", enabled.value, { enabled.value = !enabled.value })
        }
    }
}
