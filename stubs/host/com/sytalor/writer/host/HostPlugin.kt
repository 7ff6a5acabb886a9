// Readies each Robolectric environment (tests and the launcher) before its Application starts, as a device would be.
package com.sytalor.writer.host

import android.app.AppOpsManager
import android.os.Process
import androidx.activity.compose.ComposeHost
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class HostPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Scenes of the previous test would otherwise keep observing state and posting frames.
        ComposeHost.closeAll()
        AndroidKeyStoreProvider.install()
        // A device has its primary shared storage (Environment.isExternalStorageManager reads it), and the
        // app has no "all files access": its manifest doesn't ask for it (Robolectric allows every app op).
        ShadowEnvironment.addExternalDir("emulated/0")
        val op = ReflectionHelpers.callStaticMethod<Any>(Class.forName(ShadowAppOpsManager::class.java.name + "\$Key"), "create",
            ClassParameter.from(Integer::class.java, Process.myUid()), ClassParameter.from(String::class.java, null),
            ClassParameter.from(Integer::class.java, AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE))
        ReflectionHelpers.getStaticField<MutableMap<Any, Int>>(ShadowAppOpsManager::class.java, "appModeMap")[op] = AppOpsManager.MODE_DEFAULT
    }
}
