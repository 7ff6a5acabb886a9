/*
 * Draws a read-aloud toggle that speaks a text through ReadAloudController and shows an animated
 * bar wave while speech is running. The button reads the controller's playing flag to choose
 * between the speaker icon and the wave. A tap either stops playback or starts it with the current
 * app settings. Playback will not start while the TTS API key is blank, and the controller's error
 * messages appear as a long toast. The controller is created once for the button's time in
 * composition and stopped when the button leaves it.
 */
package com.sytalor.writer.ui

import android.widget.Toast
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AppState

// 朗读按钮用的小喇叭图标。
private val IcReadAloud: ImageVector = ImageVector.Builder(
    name = "VolumeUp", defaultWidth = 24.dp, defaultHeight = 24.dp,
    viewportWidth = 24f, viewportHeight = 24f
).addPath(
    pathData = PathParser().parsePathString(
        "M3 9v6h4l5 5V4L7 9H3zm13.5 3c0-1.77-1.02-3.29-2.5-4.03v8.05c1.48-.73 2.5-2.25 2.5-4.02zM14 3.23v2.06c2.89.86 5 3.54 5 6.71s-2.11 5.85-5 6.71v2.06c4.01-.91 7-4.49 7-8.77s-2.99-7.86-7-8.77z"
    ).toNodes(),
    fill = SolidColor(Color.Black)
).build()

/** 四根不同节奏起伏的柱子 = 正在朗读 */
@Composable
private fun SpeakingWave() {
    val transition = rememberInfiniteTransition(label = "tts-wave")
    // Each bar gets its own duration and starting height so the four bars never rise and fall in
    // step.
    val durations = listOf(460, 620, 540, 700)
    val phases = listOf(0f, 0.25f, 0.5f, 0.75f)

    Row(
        modifier = Modifier.height(20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        for (i in 0..3) {
            // For example, bar 2 starts at 0.45 + 0.5 × 0.4 = 0.65, grows to 1 over 540 ms, then
            // reverses, so its drawn height swings between about 10.4 dp and 16 dp.
            val h by transition.animateFloat(
                initialValue = 0.45f + phases[i] * 0.4f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = durations[i]),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "tts-bar-$i"
            )
            // Scaling happens in graphicsLayer, so only the drawing changes and the Row keeps a
            // fixed 16 dp layout without re-measuring each frame.
            Spacer(
                modifier = Modifier
                    .size(width = 3.dp, height = 16.dp)
                    .graphicsLayer(scaleY = h)
                    .background(Yc.primary, RoundedCornerShape(2.dp))
            )
        }
    }
}

/**
 * 朗读按钮：空闲时是一个小喇叭，点一下朗读全文；朗读时变成波形，再点一下停止。
 */
@Composable
fun ReadAloudButton(content: String) {
    val context = LocalContext.current
    val controller = remember { ReadAloudController(context) }
    // Both the click branch and the icon/wave choice read this delegated value, so they follow the
    // controller's playing flag.
    val playing by remember { controller.playing }
    // The Unit key makes the effect run once, and stopping on dispose keeps speech from going on
    // after the button is gone.
    DisposableEffect(Unit) { onDispose { controller.stop() } }

    Box(
        modifier = Modifier
            .size(34.dp, 28.dp)
            .clickable {
                if (playing) {
                    controller.stop()
                } else {
                    // Settings are read at tap time, so a key entered after composition is still
                    // used.
                    val settings = AppState.settings.value
                    if (settings.ttsApiKey.isBlank()) {
                        Toast.makeText(context, "请先在设置 → 语音 → 朗读音色里配置 API Key", Toast.LENGTH_SHORT).show()
                    } else {
                        controller.play(content, settings) { msg ->
                            Toast.makeText(context, "朗读失败：$msg", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        if (playing) {
            SpeakingWave()
        } else {
            Icon(IcReadAloud, contentDescription = "朗读", modifier = Modifier.size(20.dp), tint = Yc.textDim)
        }
    }
}
