/*
 * Renders the screen for one navigation Route and wires each screen's callbacks back into a shared
 * back stack. RootRouteContent holds Compose State holders supplied by its caller and reads their
 * current values during composition, so a change to sessions, settings, messages or similar state
 * recomposes the active screen. Forward callbacks set forward to true and append a route to stack.
 * Back callbacks set forward to false and remove the last entry only while more than one remains,
 * so the bottom route is never popped. The chat route also starts loading its session and shows a
 * placeholder until current matches the route id.
 */
package com.sytalor.writer.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sytalor.writer.core.AccountState
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.CharacterCard
import com.sytalor.writer.core.ImportProgress
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Price
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.StreamState
import com.sytalor.writer.core.UsageRow
import com.sytalor.writer.core.WorldBook
import com.sytalor.writer.core.WorldEntry

/**
 * 顶层路由分发：按收到的路由 [Route] 渲染对应页面，页面里的导航回调通过
 * [stack] 入栈 / 出栈，并用 [forward] 标记动画方向。
 */
internal class RootRouteContent(
    private val sessions: State<List<Session>>,
    private val mode: MutableState<String>,
    private val settings: State<Settings>,
    private val account: State<AccountState>,
    private val stack: SnapshotStateList<Route>,
    private val forward: MutableState<Boolean>,
    private val renameTarget: MutableState<Session?>,
    private val deleteTarget: MutableState<Session?>,
    private val usage: State<List<UsageRow>>,
    private val pricing: State<Map<String, Price>>,
    private val current: State<Session?>,
    private val providers: State<List<Provider>>,
    private val memGlobal: State<List<Memory>>,
    private val memSession: State<List<Memory>>,
    private val importProgress: State<ImportProgress?>,
    private val lastExport: State<String?>,
    private val characters: State<List<CharacterCard>>,
    private val worlds: State<List<WorldBook>>,
    private val entries: State<List<WorldEntry>>,
    private val messages: State<List<Msg>>,
    private val stream: State<StreamState>,
    private val translations: State<Map<String, String>>,
) {
    /**
     * The operator form lets a holder instance be called like a composable function, as
     * content(scope, route). Each State is read through .value inside this call, so Compose
     * records those reads and recomposes when any of them changes. Each branch reads only the
     * states its own screen needs.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, r: Route) {
        // Each branch maps one Route to one screen. Back handlers check stack.size > 1 before
        // removing anything: with stack [Home, Usage] a back press leaves [Home], while with
        // [Home] alone it only sets forward to false and leaves the stack unchanged. Onboarding's
        // terms and privacy links both push License, and its custom-login link pushes Providers.
        // Tavern's start-chat pushes a new ChatRoute for the chosen id, which the chat branch
        // below then loads. Routes not listed fall into the empty else branch and render nothing.
        when (r) {
            is Route.Onboard -> OnboardScreen(
                onDone = SetupCompleteToHome(stack, forward),
                onCustomLogin = { forward.value = true; stack.add(Route.Providers) },
                onOpenTerms = { forward.value = true; stack.add(Route.License) },
                onOpenPrivacy = { forward.value = true; stack.add(Route.License) },
            )
            is Route.ChatRoute -> {
                // This value is read once and used by both checks below. Reading it here also
                // subscribes this branch, so it recomposes when current is replaced.
                val s = current.value
                // 当前会话还不是该路由指向的会话时才去加载
                if (s == null || s.id != r.id) {
                    // The effect is keyed on r.id. It starts when this branch enters composition
                    // with a mismatch and restarts if the route id changes. It is disposed once
                    // current matches and this branch leaves composition. Example: current holds
                    // session "a" and the route is ChatRoute("b"). The effect runs
                    // OpenRouteSession and the placeholder shows. Once current becomes "b", the
                    // condition turns false and ChatScreen renders instead.
                    LaunchedEffect(r.id, block = OpenRouteSession(r))
                }
                // ChatScreen is shown only for a session whose id equals the route id, so its
                // callbacks always capture that non-null session. Until it matches, a loading
                // placeholder is shown instead. Continue runs through onRegenerate; delete opens
                // the delete-session dialog.
                if (s != null && s.id == r.id) ChatScreen(
                    session = s, messages = messages.value, stream = stream.value, settings = settings.value, pricing = pricing.value,
                    onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
                    onSend = SendMessage, onStop = StopStream, onRegenerate = Regenerate,
                    onMode = SwitchMode, onModel = SetSessionModel,
                    onTranslate = RequestTranslation, onDelete = { deleteTarget.value = s },
                    onRename = { renameTarget.value = s },
                    onMemory = PushMemory(stack, forward),
                    translations = translations.value,
                ) else Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("载入中…", color = Yc.textFaint, style = MaterialTheme.typography.bodySmall) }
            }
            is Route.Home -> HomeScreen(
                sessions = sessions.value, mode = mode.value, onModeChange = { mode.value = it },
                settings = settings.value,
                onOpen = OpenChat(stack, forward),
                onNewChat = StartChatAndPush(stack, forward),
                onMemory = PushMemory(stack, forward),
                onTavern = PushTavern(stack, forward),
                onSettings = PushSettings(stack, forward),
                onPersona = PushPersona(stack, forward),
                onImport = PushData(stack, forward),
                onRename = RenameTargetSetter(renameTarget), onDelete = DeleteTargetSetter(deleteTarget),
            )
            is Route.Usage -> UsageScreen(
                usage = usage.value, pricing = pricing.value, session = current.value, settings = settings.value,
                onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
                onPricing = UpdatePricing, onBudget = { b -> AppState.updateSettings { it.copy(monthlyBudget = b) } },
                onClear = ClearUsageAndRefresh,
            )
            is Route.Settings -> SettingsScreen(
                settings = settings.value, account = account.value,
                onAccount = PushAccountLogin(stack, forward),
                onProviders = PushProviders(stack, forward),
                onLogin = PushLogin(stack, forward),
                onUsage = PushUsage(stack, forward),
                onData = PushData(stack, forward),
                onWriting = PushTavern(stack, forward),
                onMemory = PushMemory(stack, forward),
                onLicense = PushLicense(stack, forward),
                onAbout = PushAbout(stack, forward),
                onPersona = PushPersona(stack, forward),
            )
            is Route.Memory -> MemoryScreen(
                global = memGlobal.value, sessionMem = memSession.value, current = current.value,
                onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
            )
            is Route.About -> AboutScreen(onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) })
            is Route.Data -> DataScreen(
                progress = importProgress.value, lastExport = lastExport.value,
                onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
            )
            is Route.Providers -> ProvidersScreen(
                providers = providers.value,
                settings = settings.value,
                account = account.value,
                onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
                onLogin = PushLogin(stack, forward),
                onOpenSettings = PushSettings(stack, forward),
                onUsage = PushUsage(stack, forward),
                onMemory = PushMemory(stack, forward),
                onTavern = PushTavern(stack, forward),
            )
            is Route.License -> LicenseScreen(onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) })
            is Route.Persona -> PersonaScreen(onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) })
            is Route.Tavern -> TavernScreen(
                characters = characters.value, worlds = worlds.value, entries = entries.value,
                onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
                onStartChat = { id -> forward.value = true; stack.add(Route.ChatRoute(id)) },
            )
            is Route.Login -> LoginWebScreen(
                onBack = { forward.value = false; if (stack.size > 1) stack.removeAt(stack.lastIndex) },
                onConnected = ConnectAccount(stack, forward),
            )
            else -> {}
        }
    }
}
