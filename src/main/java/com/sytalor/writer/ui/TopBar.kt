/*
 * Draws the header row for secondary screens: a back button, the title, then any trailing actions
 * the caller passes, all centred vertically in a 52 dp row.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 二级页顶栏：返回、标题、右侧动作。 */
@Composable
fun TopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth().height(52.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Yc.text) }
        // weight(1f) gives the title whatever width the back button and the actions leave over, so
        // the actions stay at the right edge.
        Text(title, Modifier.weight(1f), color = Yc.text, style = MaterialTheme.typography.titleMedium)
        actions()
    }
}
