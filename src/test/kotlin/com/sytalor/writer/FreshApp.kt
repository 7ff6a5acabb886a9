// Test support: every Robolectric test starts the app's singletons afresh, as a new process would.
package com.sytalor.writer

import android.os.Looper
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.StreamState
import com.sytalor.writer.core.YcDb
import com.sytalor.writer.domain.Pricing
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Runs before YCApp.onCreate in each test: drops what the previous test left in the singletons. */
class FreshApp : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // A sandbox's first test has fresh classes; touching AppState here, before the main looper
        // exists, would break Dispatchers.Main for the whole sandbox.
        if (!started) { started = true; return }
        for ((owner, field) in listOf(Store::class.java to "helper", AppState::class.java to "appCtx")) {
            owner.getDeclaredField(field).apply { isAccessible = true }.run { (get(null) as? YcDb)?.close(); set(null, null) }
        }
        (AppState::class.java.getDeclaredField("memoryCounter").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        AppState::class.java.getDeclaredField("budgetWarned").apply { isAccessible = true }.setBoolean(null, false)
        // Launches the previous test left waiting on its (now cleared) looper would never finish.
        AppState.scope.coroutineContext[Job]!!.cancelChildren()
        AppState.stopStream()
        AppState.onAssistantReady = null
        AppState._ready.value = false; AppState._settings.value = Settings(); AppState._pricing.value = Pricing.defaults
        AppState._current.value = null; AppState._messages.value = emptyList(); AppState._stream.value = StreamState()
        AppState._translations.value = emptyMap(); AppState._banner.value = null
        AppState._importProgress.value = null; AppState._lastExport.value = null
    }

    private companion object { var started = false }
}

/**
 * Idles the main looper, its clock running, until every coroutine AppState launched has finished
 * (IO work runs on its own threads meanwhile) and [cond] holds. Waiting for the launches keeps a
 * test's steps apart, as a user's taps are.
 */
fun idleUntil(timeoutMs: Long = 30_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    val launched = AppState.scope.coroutineContext[Job]!!
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (launched.children.none { it.isActive } && cond()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(2)
    }
}

/** Waits for YCApp's start (AppState.init) to finish. */
fun appStarted() = idleUntil { AppState.ready.value }
