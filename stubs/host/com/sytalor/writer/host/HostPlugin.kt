// Readies each Robolectric environment (tests and the launcher) before its Application starts, as a device would be.
package com.sytalor.writer.host

import androidx.activity.compose.ComposeHost
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class HostPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Scenes of the previous test would otherwise keep observing state and posting frames.
        ComposeHost.closeAll()
        AndroidKeyStoreProvider.install()
    }
}
