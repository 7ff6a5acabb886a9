/*
 * Renders a chat composer card in Jetpack Compose: a text field with a send or stop button on top,
 * and below it chips for thinking effort and web search, a model avatar menu and an attachment
 * toggle. Text, mode, streaming and attachOpen come from the caller, and edits are handed back
 * through the callbacks. The card keeps only its menu-open flags and local copies of effort and
 * search, so those two update on screen even when their optional callbacks are null. The remaining
 * composables draw the pill chip and the plus, close and voice circle icons.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ChatInputCard(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    onStop: () -> Unit,
    streaming: Boolean,
    mode: String,
    onModeChange: (String) -> Unit,
    placeholder: String = "发消息或按住说话",
    attachOpen: Boolean = false,
    onAttachToggle: (() -> Unit)? = null,
    thinkingEffort: String = "off",
    onThinkingEffort: ((String) -> Unit)? = null,
    webSearch: Boolean = false,
    onWebSearchChange: ((Boolean) -> Unit)? = null,
) {
    // remember is keyed on the incoming value, so the local copy shows a user's pick at once but
    // is replaced when the caller passes a different value. For example, the caller passes "off",
    // the user picks "high" and the chip turns selected; if the caller later passes "medium",
    // effort becomes "medium". search follows the same rule, and the search chip flips it and then
    // reports the new value, so false becomes true and onWebSearchChange receives true.
    var effort by remember(thinkingEffort) { mutableStateOf(thinkingEffort) }
    var search by remember(webSearch) { mutableStateOf(webSearch) }
    var thinkMenu by remember { mutableStateOf(false) }
    // The flag is held as a MutableState object so that the same state can be passed to
    // ModelPickNovel and ModelPickTavern below. modelMenu reads and writes through that object.
    val modelMenuState = remember { mutableStateOf(false) }
    var modelMenu by modelMenuState

    Column(modifier = Modifier
        .fillMaxWidth()
        .background(Yc.surface, RoundedCornerShape(20.dp))
        .border(1.dp, Yc.line, RoundedCornerShape(20.dp))
        .padding(horizontal = 14.dp, vertical = 10.dp)) {
        // Row 1: text field and send/stop button
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // The placeholder sits behind the field in the same Box and shows only for an
                // empty string. Text made only of spaces hides the placeholder, yet row 1 shows no
                // send button, because that needs isNotBlank.
                if (value.isEmpty()) Text(placeholder, color = Yc.textFaint, style = MaterialTheme.typography.bodyMedium)
                BasicTextField(
                    value = value, onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp),
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = Yc.text),
                    maxLines = 6,
                )
            }
            // Streaming takes precedence, so the stop button appears whatever the text. Otherwise
            // send shows only for non-blank text; when neither applies, row 1 has no button and
            // the plus toggle appears in row 2 instead.
            if (streaming) {
                Spacer(Modifier.width(8.dp))
                Box(modifier = Modifier
                    .size(30.dp)
                    .background(Yc.text, CircleShape)
                    .clickable { onStop() },
                    contentAlignment = Alignment.Center) {
                    // A small rounded square on the dark circle forms the stop glyph.
                    Box(Modifier.size(9.dp).background(Yc.surface, RoundedCornerShape(2.dp)))
                }
            } else if (value.isNotBlank()) {
                Spacer(Modifier.width(8.dp))
                Box(modifier = Modifier
                    .size(30.dp)
                    .background(Yc.primary, CircleShape)
                    .clickable { onSend() },
                    contentAlignment = Alignment.Center) {
                    Text("↑", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // Row 2: 深度思考 chip, 智能搜索 chip, avatar(models), spacer, +
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // 深度思考 chip
            Box {
                // Any effort other than "off" (medium, high or max) marks the chip as selected.
                FeatureChip(
                    text = "深度思考",
                    selected = effort != "off",
                    icon = OfficialIcons.think,
                    onClick = { thinkMenu = true },
                )
                // The negative vertical offset shifts the menu 180 dp upward from its default
                // anchored position.
                DropdownMenu(expanded = thinkMenu, onDismissRequest = { thinkMenu = false }, offset = DpOffset(0.dp, (-180).dp)) {
                    // Each pair is a key and its label. Selecting one sets the local effort before
                    // calling the optional callback, so the highlight and check mark follow the
                    // pick even with no listener, and then the menu closes.
                    THINK_EFFORTS.forEach { (v, l) ->
                        DropdownMenuItem(
                            text = { Text(l, color = if (effort == v) Yc.primary else Yc.text) },
                            onClick = { effort = v; onThinkingEffort?.invoke(v); thinkMenu = false },
                            trailingIcon = { if (effort == v) Text("✓", color = Yc.primary) },
                        )
                    }
                }
            }
            // 智能搜索 chip
            FeatureChip(
                text = "智能搜索",
                selected = search,
                icon = OfficialIcons.globe16,
                onClick = { search = !search; onWebSearchChange?.invoke(search) },
            )
            // model avatar
            Box {
                // clip comes before background and clickable, so the click indication is also cut
                // to the circle.
                Box(modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(Yc.surface2, CircleShape)
                    .border(1.dp, Yc.line, CircleShape)
                    .clickable { modelMenu = true },
                    contentAlignment = Alignment.Center) {
                    // The avatar is only a filled primary-colour dot drawn on a Canvas.
                    Canvas(modifier = Modifier.size(14.dp)) { drawCircle(Yc.primary) }
                }
                DropdownMenu(expanded = modelMenu, onDismissRequest = { modelMenu = false }, offset = DpOffset((-60).dp, (-220).dp)) {
                    // The label of the current mode is highlighted. The keys "novel" and "tavern"
                    // are the exact strings passed to onModeChange.
                    DropdownMenuItem(text = { ChatInputCardFlashModeLabel(mode) }, onClick = ModelPickNovel(onModeChange, modelMenuState))
                    DropdownMenuItem(text = { ChatInputCardProModeLabel(mode) }, onClick = ModelPickTavern(onModeChange, modelMenuState))
                    // section header, not selectable
                    DropdownMenuItem(
                        text = { Text("深度思考", color = Yc.textFaint, fontSize = 12.sp) },
                        onClick = {},
                        enabled = false,
                    )
                    // These items repeat the effort options with the same update path as the chip
                    // menu, but they close the model menu instead. They mark the current choice by
                    // colour only, with no trailing check.
                    THINK_EFFORTS.forEach { (v, l) ->
                        DropdownMenuItem(
                            text = { Text(l, color = if (effort == v) Yc.primary else Yc.text) },
                            onClick = { effort = v; onThinkingEffort?.invoke(v); modelMenu = false },
                        )
                    }
                }
            }
            // The toggle appears only while idle with blank text, which matches when row 1 has no
            // button. The weighted Spacer pushes it to the right edge; without it the chips stay
            // packed to the left.
            if (!streaming && value.isBlank()) {
                Spacer(Modifier.weight(1f))
                Box(modifier = Modifier
                    .size(30.dp)
                    .clickable { onAttachToggle?.invoke() }) {
                    // attachOpen picks the glyph. A tap only calls onAttachToggle and does nothing
                    // when that is null, so the caller must flip attachOpen.
                    if (attachOpen) CloseCircleIcon() else PlusCircleIcon()
                }
            }
        }
    }
}

@Composable
private fun FeatureChip(text: String, selected: Boolean, icon: ImageVector, onClick: () -> Unit) {
    // Selected chips use the soft primary fill with primary text and icon; unselected ones use
    // surface2 with dimmed text.
    val bg = if (selected) Yc.primarySoft else Yc.surface2
    val fg = if (selected) Yc.primary else Yc.textDim
    // RoundedCornerShape(50) means 50 percent corners, which makes a pill of any width. The border
    // is primary at 35 percent alpha when selected and the line colour otherwise.
    Row(
        modifier = Modifier
            .background(bg, RoundedCornerShape(50))
            .border(1.dp, if (selected) Yc.primary.copy(alpha = 0.35f) else Yc.line, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OfficialIcon(icon, modifier = Modifier.size(13.dp), tint = fg)
        Spacer(Modifier.width(4.dp))
        Text(text, color = fg, style = TextStyle(fontSize = 12.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal))
    }
}

/**
 * Pairs of key and label. The "off" key must match the string that ChatInputCard treats as
 * unselected.
 */
private val THINK_EFFORTS = listOf("off" to "关闭", "medium" to "中", "high" to "高", "max" to "最高")

@Composable
fun PlusCircleIcon(modifier: Modifier = Modifier, color: Color = Yc.textDim) {
    // Both this vector icon and the hand-drawn close icon are 26 dp, so swapping them in the 30 dp
    // toggle box does not shift the row.
    OfficialIcon(OfficialIcons.plusCircle, modifier = modifier.size(26.dp), tint = color)
}

@Composable
fun CloseCircleIcon(modifier: Modifier = Modifier, color: Color = Yc.textDim) {
    Canvas(modifier.size(26.dp)) {
        // A 10 dp radius inside the 26 dp canvas leaves room for the 1.4 dp stroke.
        drawCircle(color, radius = 10.dp.toPx(), style = Stroke(width = 1.4.dp.toPx()))
        // s is half the arm length, so each diagonal spans 7 dp on both axes. With the centre at
        // 13 dp, the lines run from 9.5 dp to 16.5 dp.
        val s = 3.5.dp.toPx(); val cx = center.x; val cy = center.y
        drawLine(color, Offset(cx - s, cy - s), Offset(cx + s, cy + s), strokeWidth = 1.4.dp.toPx(), cap = StrokeCap.Round)
        drawLine(color, Offset(cx + s, cy - s), Offset(cx - s, cy + s), strokeWidth = 1.4.dp.toPx(), cap = StrokeCap.Round)
    }
}

@Composable
fun VoiceIcon(modifier: Modifier = Modifier, color: Color = Yc.textDim) {
    // Draws three vertical bars inside a ring. The outer bars sit 5 dp either side of centre and
    // are 4 dp tall; the middle bar is 8 dp tall.
    Canvas(modifier.size(26.dp)) {
        drawCircle(color, radius = 10.dp.toPx(), style = Stroke(width = 1.4.dp.toPx()))
        drawLine(color, Offset(center.x - 5.dp.toPx(), center.y - 2.dp.toPx()), Offset(center.x - 5.dp.toPx(), center.y + 2.dp.toPx()), strokeWidth = 1.4.dp.toPx(), cap = StrokeCap.Round)
        drawLine(color, Offset(center.x, center.y - 4.dp.toPx()), Offset(center.x, center.y + 4.dp.toPx()), strokeWidth = 1.4.dp.toPx(), cap = StrokeCap.Round)
        drawLine(color, Offset(center.x + 5.dp.toPx(), center.y - 2.dp.toPx()), Offset(center.x + 5.dp.toPx(), center.y + 2.dp.toPx()), strokeWidth = 1.4.dp.toPx(), cap = StrokeCap.Round)
    }
}
