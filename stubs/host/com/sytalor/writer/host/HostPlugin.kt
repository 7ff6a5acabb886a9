// Readies each Robolectric environment (tests and the launcher) before its Application starts, as a device would be.
package com.sytalor.writer.host

import android.app.AppOpsManager
import android.os.Process
import androidx.activity.compose.ComposeHost
import java.io.File
import javax.sound.sampled.AudioSystem
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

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
        // A device has its primary shared storage (Environment.isExternalStorageManager reads it), and the
        // app has no "all files access": its manifest doesn't ask for it (Robolectric allows every app op).
        ShadowEnvironment.addExternalDir("emulated/0")
        val op = ReflectionHelpers.callStaticMethod<Any>(Class.forName(ShadowAppOpsManager::class.java.name + "\$Key"), "create",
            ClassParameter.from(Integer::class.java, Process.myUid()), ClassParameter.from(String::class.java, null),
            ClassParameter.from(Integer::class.java, AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE))
        ReflectionHelpers.getStaticField<MutableMap<Any, Int>>(ShadowAppOpsManager::class.java, "appModeMap")[op] = AppOpsManager.MODE_DEFAULT
    }
}
