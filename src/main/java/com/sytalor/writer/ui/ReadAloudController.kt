/*
 * Reads text aloud by splitting it into chunks, synthesizing each chunk through TtsClient on the
 * IO dispatcher and playing the returned file with a MediaPlayer before moving on to the next
 * chunk. The generation counter is raised by both play and stop. Each run captures its value so it
 * can notice when it has been superseded. Because play always calls stop first, the previous scope
 * is cancelled and its player released before a new run begins.
 */
package com.sytalor.writer.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.sytalor.writer.core.Settings
import com.sytalor.writer.net.TtsClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadAloudController(private val context: Context) {

    val playing: MutableState<Boolean> = mutableStateOf(false)

    private var jobScope: CoroutineScope? = null
    private var player: MediaPlayer? = null

    // Bumped on every play/stop so a running coroutine can tell it has been superseded.
    @Volatile
    private var generation = 0

    fun play(
        text: String,
        settings: Settings,
        onError: (String) -> Unit
    ) {
        // Stop runs before the blank check, so even blank text halts whatever is playing now.
        stop()
        val trimmed = text.trim()
        if (trimmed.isEmpty()) {
            return
        }

        // Stop has already incremented the counter, so it is raised twice here. For example, 4
        // becomes 5 in stop, then 6 here, and this run keeps 6 until the next play or stop.
        generation++
        val gen = generation
        // Each run gets its own scope, so cancelling it in stop affects only this run.
        jobScope = CoroutineScope(Dispatchers.Main + Job())

        jobScope!!.launch {
            playing.value = true
            try {
                val chunks = withContext(Dispatchers.Default) {
                    TtsClient.splitForTts(trimmed)
                }
                for (chunk in chunks) {
                    // The check is repeated after synthesis because a stop during a slow network
                    // call must discard the audio unplayed.
                    if (!isActive || gen != generation) break
                    val audio = withContext(Dispatchers.IO) {
                        TtsClient.synthesize(
                            chunk,
                            settings.ttsBaseUrl,
                            settings.ttsModel,
                            settings.ttsVoice,
                            settings.ttsApiKey
                        )
                    }
                    if (!isActive || gen != generation) break
                    // This suspends until the chunk finishes, which keeps the chunks playing in
                    // order.
                    playFile(audio.file.path)
                }
            } catch (_: CancellationException) {
                // stopped
            } catch (e: Exception) {
                // Errors from a superseded run are dropped silently.
                if (gen == generation) {
                    onError(e.message ?: "朗读失败")
                }
            } finally {
                // Only the current run clears the flag and the player, so a superseded run cannot
                // switch off a newer run's playing state or release its player.
                if (gen == generation) {
                    playing.value = false
                    releasePlayer()
                }
            }
        }
    }

    fun stop() {
        generation++
        jobScope?.cancel()
        jobScope = null
        releasePlayer()
        playing.value = false
        TtsClient.stop()
    }

    private suspend fun playFile(path: String) {
        withContext(Dispatchers.Main) {
            val mp = MediaPlayer()
            player = mp
            try {
                mp.setDataSource(path)
                mp.prepare()
                mp.start()
                // The loop polls every 80 ms. After cancellation, isActive turns false or delay
                // throws, and either one reaches the finally block.
                while (mp.isPlaying && isActive) {
                    delay(80)
                }
            } finally {
                // The identity check keeps this cleanup from clearing a player that belongs to a
                // newer run.
                if (player === mp) {
                    player = null
                }
                // Each step has its own try, so a failing stop still reaches release.
                try {
                    mp.setOnCompletionListener(null)
                } catch (_: Exception) {
                }
                try {
                    if (mp.isPlaying) mp.stop()
                } catch (_: Exception) {
                }
                try {
                    mp.release()
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun releasePlayer() {
        // The field is cleared before releasing, so a repeated call finds nothing left to release.
        val mp = player ?: return
        player = null
        try {
            mp.setOnCompletionListener(null)
        } catch (_: Exception) {
        }
        try {
            if (mp.isPlaying) mp.stop()
        } catch (_: Exception) {
        }
        try {
            mp.release()
        } catch (_: Exception) {
        }
    }
}
