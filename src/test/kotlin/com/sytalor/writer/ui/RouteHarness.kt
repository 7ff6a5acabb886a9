// Test support: composes a route through the app's RootRouteContent, as Root does once past the licence gate.
package com.sytalor.writer.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Session
import com.sytalor.writer.host.Screen

/** A route on screen: the stack Root would hold, and the rename / delete targets Root's dialogs read. */
class RouteScreen(
    val screen: Screen,
    val stack: SnapshotStateList<Route>,
    val renameTarget: MutableState<Session?>,
    val deleteTarget: MutableState<Session?>,
) {
    val top: Route get() = stack.last()
}

/** Shows [r] behind the gate: AppState must be started (appStarted()) first. */
fun openRoute(r: Route): RouteScreen {
    val stack = mutableStateListOf(r)
    val rename = mutableStateOf<Session?>(null)
    val delete = mutableStateOf<Session?>(null)
    val screen = Screen.compose { SytaLorTheme { Routes(stack, rename, delete) } }
    return RouteScreen(screen, stack, rename, delete)
}

@Composable
private fun Routes(stack: SnapshotStateList<Route>, rename: MutableState<Session?>, delete: MutableState<Session?>) {
    val content = RootRouteContent(
        AppState.sessions.collectAsState(), remember { mutableStateOf(AppState.settings.value.defaultMode) },
        AppState.settings.collectAsState(), AppState.account.collectAsState(),
        stack, remember { mutableStateOf(true) }, rename, delete,
        AppState.usage.collectAsState(), AppState.pricing.collectAsState(), AppState.current.collectAsState(),
        AppState.providers.collectAsState(), AppState.memGlobal.collectAsState(), AppState.memSession.collectAsState(),
        AppState.importProgress.collectAsState(), AppState.lastExport.collectAsState(), AppState.characters.collectAsState(),
        AppState.worlds.collectAsState(), AppState.entries.collectAsState(), AppState.messages.collectAsState(),
        AppState.stream.collectAsState(), AppState.translations.collectAsState(),
    )
    AnimatedContent(targetState = stack.last(), label = "route") { content(this, it) }
}
