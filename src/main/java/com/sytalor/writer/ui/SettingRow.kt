/*
 * Builds one clickable settings row laid out as an icon, a column with title over value, and an
 * optional trailing action label.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** 设置行：图标、标题、当前值，右侧可选动作字样；整行可点。 */
@Composable
fun SettingRow(icon: ImageVector, title: String, value: String, action: String? = null, onClick: () -> Unit) {
    // clickable comes before padding, so the tap target includes the 18 dp by 14 dp padding as
    // well as the content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null content description marks the icon as decorative, so accessibility services
        // read only the texts.
        Icon(icon, null, tint = Yc.textDim)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all the width left over after the icon and action,
        // which pushes the action to the end.
        Column(Modifier.weight(1f)) {
            Text(title, color = Yc.text, style = MaterialTheme.typography.bodyMedium)
            Text(value, color = Yc.textFaint, style = MaterialTheme.typography.bodySmall)
        }
        // A null action draws nothing, while an empty string would still emit an empty Text.
        if (action != null) Text(action, color = Yc.primary, style = MaterialTheme.typography.bodySmall)
    }
}
