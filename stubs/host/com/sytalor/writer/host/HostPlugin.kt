// Readies each Robolectric environment (tests and the launcher) before its Application starts, as a device would be.
package com.sytalor.writer.host

import androidx.activity.compose.ComposeHost
import java.io.File
import javax.sound.sampled.AudioSystem
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class HostPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Scenes of the previous test would otherwise keep observing state and posting frames.
        ComposeHost.closeAll()
        AndroidKeyStoreProvider.install()
        // MediaPlayer is Robolectric's shadow: a data source that is an audio file plays for that file's length.
        ShadowMediaPlayer.setMediaInfoProvider { ds ->
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(ds) as String
            val f = AudioSystem.getAudioFileFormat(File(path))
            ShadowMediaPlayer.MediaInfo((f.frameLength * 1000L / f.format.frameRate).toInt(), 0)
        }
    }
}
