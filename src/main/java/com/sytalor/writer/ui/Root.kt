/*
 * Root composable that turns AppState flows into screen state, keeps a navigation stack plus a
 * forward flag for transition direction, and shows a splash, the license screen or the animated
 * top route. The gate starts from synchronous integrity and license checks, and a launched verify
 * recomputes it. One effect seeds the stack once data is ready and leaves Onboard as soon as a
 * credential exists. Route content sets nullable rename and delete targets, which open the dialogs
 * drawn at the bottom of Root. Splash and a trimmed text-input dialog follow as small helpers.
 */
package com.sytalor.writer.ui

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.IntegrityGuard
import com.sytalor.writer.core.License
import com.sytalor.writer.core.Session
import kotlin.math.roundToInt

/** 路由切换动效的缓动曲线。 */
internal val SettingsFadeInEasing = CubicBezierEasing(0.022f, 0.021f, 0.186f, 1f)
/**
 * These curves are internal so other files in the module can share them; nothing in this file
 * references them directly.
 */
internal val SettingsFadeOutEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)
internal val SettingsSlideInEasing = CubicBezierEasing(0.04f, 0.085f, 0.19f, 1f)
internal val SettingsSlideOutEasing = CubicBezierEasing(0.415f, 0f, 0.63f, 0.225f)

/** 根：根据导航栈渲染当前屏。 */
@Composable
fun Root() {
    // Each collectAsState stays subscribed while Root is composed, and any emission recomposes
    // Root with the new value.
    val ready by AppState.ready.collectAsState()
    val sessions by AppState.sessions.collectAsState()
    val current by AppState.current.collectAsState()
    val messages by AppState.messages.collectAsState()
    val stream by AppState.stream.collectAsState()
    val settings by AppState.settings.collectAsState()
    val pricing by AppState.pricing.collectAsState()

    // The stack stays empty until data is ready; the route lookup further down falls back to Home
    // while it is empty.
    val stack = remember { mutableStateListOf<Route>() }
    // 导航方向：true = 前进，false = 返回。
    val forwardState = remember { mutableStateOf(true) }
    var forward by forwardState
    // The direction is set before the stack changes, so the transition spec reads the right
    // direction when AnimatedContent sees the new target.
    fun push(r: Route) { forward = true; stack.add(r) }
    // Pop never removes the bottom entry; with a single entry it does nothing, not even flip the
    // direction.
    fun pop() { if (stack.size > 1) { forward = false; stack.removeAt(stack.size - 1) } }
    // Unwinds to the bottom entry, for example [Home, Chat, Settings] becomes [Home].
    fun root() { forward = false; while (stack.size > 1) stack.removeAt(stack.size - 1) }
    // Seeded from settings.defaultMode only on first composition; a later change to the default
    // does not reset the mode already chosen.
    val modeState = remember { mutableStateOf(settings.defaultMode) }
    val renameTargetState = remember { mutableStateOf<Session?>(null) }
    val deleteTargetState = remember { mutableStateOf<Session?>(null) }
    var renameTarget by renameTargetState
    var deleteTarget by deleteTargetState

    val usage by AppState.usage.collectAsState()
    val providers by AppState.providers.collectAsState()
    val memGlobal by AppState.memGlobal.collectAsState()
    val memSession by AppState.memSession.collectAsState()
    val importProgress by AppState.importProgress.collectAsState()
    val lastExport by AppState.lastExport.collectAsState()
    val characters by AppState.characters.collectAsState()
    val worlds by AppState.worlds.collectAsState()
    val entries by AppState.entries.collectAsState()
    val account by AppState.account.collectAsState()
    val banner by AppState.banner.collectAsState()
    val translations by AppState.translations.collectAsState()

    // ---- 授权闸 ----
    // 完整性检查或本地授权未通过时锁定；启动时 License.verify 复核后更新。
    // gate = true 时只显示授权页（LicenseScreen）。
    val appContext = LocalContext.current
    // Computed synchronously so gated content is never drawn while verify runs; true when either
    // the integrity check or the local license check fails.
    var gate by remember {
        mutableStateOf(!IntegrityGuard.gateOk() || !License.isActive(appContext))
    }
    LaunchedEffect(Unit) {
        // 只有复核结果为 ACTIVE 且完整性检查通过时才解锁。
        val state = License.verify(appContext)
        // This can also close the gate: any result other than ACTIVE locks the app even if the
        // initial checks passed.
        gate = !(state == License.VerifyState.ACTIVE && IntegrityGuard.gateOk())
    }
    // 注册助手回复就绪时的回调（开启自动朗读时朗读新回复）。
    DisposableEffect(Unit) {
        // Registered once per entry into composition and dropped when it leaves (the activity
        // ends); the callback holds appContext for its player.
        val autoRead = RootMessageAutoRead(appContext)
        // Registering a callback replaces any earlier one held by AppState.
        AppState.setOnAssistantReady(autoRead)
        // The identity check keeps a callback registered by a newer composition from being cleared
        // by this older one.
        onDispose { if (AppState.onAssistantReady === autoRead) AppState.setOnAssistantReady(null) }
    }

    // Reruns when readiness, the onboarded flag, the masked token or the providers change. A token
    // or a provider key saved while on Onboard lands here and triggers the exit below.
    LaunchedEffect(ready, settings.onboarded, account.tokenMasked, providers) {
        // Returns until ready; because ready is a key, the effect runs again once it flips to
        // true.
        if (!ready) return@LaunchedEffect
        // Only an empty stack is seeded, so reruns triggered by settings or providers do not reset
        // navigation.
        if (stack.isEmpty()) {
            val needOnboard = !settings.onboarded && !AppState.hasCredential()
            stack.add(if (needOnboard) Route.Onboard else Route.Home)
        }
        // 引导页中已配置好凭证：标记引导完成并回到主页。
        if (stack.lastOrNull() is Route.Onboard && AppState.hasCredential()) {
            // Marking onboarded first means the next rerun seeds Home directly; clearing the stack
            // keeps Back from returning to Onboard, and forward makes Home slide in as a forward
            // move.
            AppState.updateSettings { it.copy(onboarded = true) }
            forward = true
            stack.clear()
            stack.add(Route.Home)
        }
    }

    // 二级页时拦截返回；过闸前不接管系统返回键
    BackHandler(enabled = stack.size > 1 && !gate) { pop() }

    // 路由分发：各页面的状态以 State 交给 RootRouteContent，导航回调直接改 stack / forward。
    val routeContent = RootRouteContent(
        rememberUpdatedState(sessions), modeState, rememberUpdatedState(settings), rememberUpdatedState(account),
        stack, forwardState, renameTargetState, deleteTargetState,
        rememberUpdatedState(usage), rememberUpdatedState(pricing), rememberUpdatedState(current),
        rememberUpdatedState(providers), rememberUpdatedState(memGlobal), rememberUpdatedState(memSession),
        rememberUpdatedState(importProgress), rememberUpdatedState(lastExport), rememberUpdatedState(characters),
        rememberUpdatedState(worlds), rememberUpdatedState(entries), rememberUpdatedState(messages),
        rememberUpdatedState(stream), rememberUpdatedState(translations),
    )

    val density = LocalDensity.current
    // Slide offsets take whole pixels, so 40 dp at a density of 2.75 gives 110 px.
    val settingsSlideDx = with(density) { 40.dp.toPx() }.roundToInt()

    // Only the font scale is overridden, clamped so 1.5 becomes 1.35 and 0.7 becomes 0.8; the
    // pixel density stays the same.
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, settings.fontScale.coerceIn(0.8f, 1.35f))
    ) {
        Box(Modifier.fillMaxSize().background(Yc.bg)) {
            if (!ready) {
                Splash()
            } else if (gate) {
                // ---- 授权闸门：未授权时仅显示授权页 ----
                LicenseScreen(gate = true, onUnlocked = { gate = false })
            } else {
                // Covers the frame where ready is true but the seeding effect has not yet added a
                // route.
                val route = stack.lastOrNull() ?: Route.Home
                AnimatedContent(
                    targetState = route,
                    transitionSpec = remember(settingsSlideDx) { RootSlideTransform(settingsSlideDx, forwardState) },
                    label = "routeTransition",
                ) { target -> routeContent(this, target) }
            }

            // 顶部横幅提示
            banner?.let { msg ->
                Box(
                    Modifier
                        .align(Alignment.TopCenter)
                        .padding(start = 20.dp, top = 60.dp, end = 20.dp)
                        .background(Yc.surface2, RoundedCornerShape(10.dp))
                        .clickable { AppState.dismissBanner() }
                        .padding(horizontal = 14.dp, vertical = 10.dp)
                ) {
                    // Tapping anywhere on the banner box dismisses it through AppState.
                    Text(msg, color = Yc.text, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    // Both dialogs sit outside the font-scale provider, so they use the unscaled density.
    renameTarget?.let { s ->
        InputDialog(
            title = "重命名",
            initial = s.title,
            placeholder = "对话标题",
            onDismiss = { renameTarget = null },
            onConfirm = { t ->
                AppState.renameSession(s.id, t)
                renameTarget = null
            },
        )
    }

    // Clearing deleteTarget after either action closes the dialog; dismissing outside the buttons
    // clears it too.
    deleteTarget?.let { s ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    // Deleting the chat on screen also leaves its route.
                    if (stack.lastOrNull() == Route.ChatRoute(s.id)) DeleteSessionAndPop(s, stack, forwardState)()
                    else AppState.deleteSession(s.id)
                    deleteTarget = null
                }) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("取消") }
            },
            title = { Text("删除对话") },
            text = { Text("「" + s.title + "」及其消息会从本机删除。") },
        )
    }
}

@Composable
fun Splash() {
    // Shown only while AppState is not ready, filling the screen with centered title text.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("DeepSeek", color = Yc.text, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(6.dp))
            Text("写作客户端", color = Yc.textFaint, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun InputDialog(
    title: String,
    initial: String,
    placeholder: String,
    multiline: Boolean = false,
    allowEmpty: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The field is seeded from initial only on first composition; later changes to initial are
    // ignored while the dialog stays composed.
    var value by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                if (allowEmpty || value.isNotBlank()) onConfirm(value.trim())
            }) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text(title) },
        text = {
            Column {
                YcField(
                    value,
                    { value = it },
                    placeholder,
                    singleLine = !multiline,
                    minHeight = if (multiline) 120 else 0,
                )
            }
        },
    )
}
