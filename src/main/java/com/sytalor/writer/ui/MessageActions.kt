/*
 * Draws a row of action buttons under a chat reply, with an optional usage label after them. Copy
 * puts the content on the clipboard, and share sends it as plain text through a system chooser.
 * The like and dislike buttons share one local three-way state that lasts only while this
 * composable stays in composition. The label joins shortModel, fmtTokens and money, formatting the
 * value that Pricing.cost returns.
 */
package com.sytalor.writer.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytalor.writer.core.Price
import com.sytalor.writer.domain.Pricing

@Composable
fun MessageActions(
    content: String,
    model: String,
    tokensIn: Int,
    tokensOut: Int,
    pricing: Map<String, Price>,
    showCost: Boolean,
    showRegenerate: Boolean,
    onRegenerate: (() -> Unit)?
) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // 1 = liked, -1 = disliked, 0 = neither
    var liked by remember { mutableStateOf(0) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        ReadAloudButton(content)
        IconButton(onClick = { clipboard.setText(AnnotatedString(content)) }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Filled.ContentCopy, "复制", Modifier.size(15.dp), tint = Yc.textDim)
        }
        // Tapping like again clears it to 0; otherwise it sets 1, which also replaces a dislike
        // (-1), so like and dislike can never be active together.
        IconButton(onClick = { liked = if (liked == 1) 0 else 1 }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Filled.ThumbUp, "喜欢", Modifier.size(20.dp), tint = if (liked == 1) Yc.primary else Yc.textDim)
        }
        IconButton(onClick = { liked = if (liked == -1) 0 else -1 }, modifier = Modifier.size(28.dp)) {
            Text("✕", color = if (liked == -1) Yc.primary else Yc.textDim, fontSize = 20.sp)
        }
        // runCatching swallows any exception from startActivity, so a failed chooser launch does
        // nothing instead of crashing the screen.
        IconButton(onClick = {
            val i = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, content) }
            runCatching { context.startActivity(Intent.createChooser(i, "分享这段回复")) }
        }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Outlined.IosShare, "分享", Modifier.size(15.dp), tint = Yc.textDim)
        }
        // The weighted spacer takes the leftover width, pushing regenerate and the label to the
        // row's end.
        Spacer(Modifier.weight(1f))
        // A null callback hides the button even when showRegenerate is true.
        if (showRegenerate && onRegenerate != null) {
            IconButton(onClick = onRegenerate, modifier = Modifier.size(28.dp)) {
                Icon(Icons.Outlined.Refresh, "重新生成", Modifier.size(16.dp), tint = Yc.textDim)
            }
        }
        if (showCost) {
            val c = Pricing.cost(model, tokensIn, tokensOut, pricing)
            // The token count shown is input plus output, e.g. 800 + 700 shows as 1.5k.
            Text("${shortModel(model)} · ${fmtTokens(tokensIn + tokensOut)} · ${money(c)}",
                modifier = Modifier.padding(start = 6.dp), color = Yc.textFaint,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp))
        }
    }
}

/**
 * Costs of zero or less show a fixed string; costs under one cent get four decimals so they don't
 * round to zero, e.g. 0.00234 gives ¥0.0023 while 1.5 gives ¥1.500.
 */
fun money(v: Double): String = when {
    v <= 0.0 -> "¥0.00"
    v < 0.01 -> "¥%.4f".format(v)
    else -> "¥%.3f".format(v)
}

/**
 * At 1000 or more the count is shown in thousands with one decimal: 1234 gives 1.2k, while 999
 * stays 999.
 */
fun fmtTokens(n: Int): String = if (n >= 1000) "%.1fk".format(n / 1000.0) else "$n"

/**
 * Names longer than 18 characters are cut to their first 18 with no ellipsis; blank names show a
 * fixed default label.
 */
fun shortModel(m: String): String = if (m.isBlank()) "默认模型" else if (m.length > 18) m.substring(0, 18) else m
