/*
 * Two stateless composables for the text-to-speech area of the top bar: an icon button and a hint
 * row with a close button. The caller owns the configured and visible flags and handles both
 * clicks. The banner only goes away if onDismiss sets visible to false. All colors are read from
 * Yc each time these functions run.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// —— 顶栏朗读按钮：已配置显示语音图标，未配置显示静音图标 ——
@Composable
fun TopBarSoundButton(configured: Boolean, onClick: () -> Unit) {
    val tint = Yc.textDim
    // The 40dp button wraps a 22dp icon, so the touch target is larger than the glyph.
    IconButton(onClick = onClick, modifier = Modifier.size(40.dp)) {
        OfficialIcon(
            icon = if (configured) OfficialIcons.voice else OfficialIcons.soundOff,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
    }
}

// —— 提示横幅：visible 为 true 时显示，引导用户去配置朗读模型。可关闭 ——
@Composable
fun TtsGuideBanner(visible: Boolean, onDismiss: () -> Unit) {
    // Returning early emits nothing, so a hidden banner takes no space in the layout.
    if (!visible) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(Yc.surface2, RoundedCornerShape(12.dp))
            .padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            "还没有配置语音朗读模型，打开侧边栏 → 左下角设置 → 朗读音色 → 配置朗读模型",
            color = Yc.textDim, fontSize = 13.sp, lineHeight = 19.sp,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onDismiss, modifier = Modifier.size(28.dp), content = {
            Icon(Icons.Default.Close, contentDescription = null, tint = Yc.textDim, modifier = Modifier.size(16.dp))
        })
    }
}
