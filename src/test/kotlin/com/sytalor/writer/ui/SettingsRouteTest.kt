/*
 * Opens the Settings route through the route harness, drives its rows and dialogs by tapping
 * visible text, and then checks both the in-memory AppState settings and the value the store holds
 * under Settings.KEY. That stored value is what a fresh start would read. Saves finish
 * asynchronously, so each test waits with idleUntil on the stored value before it asserts. The
 * navigation tests read the top of the harness stack and pop it by hand to come back.
 */
package com.sytalor.writer.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import com.sytalor.writer.MainActivity
import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.Store
import com.sytalor.writer.host.Screen
import com.sytalor.writer.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 7 (and the TTS settings of issue 6): the Settings route's jobs, composed through RootRouteContent. */
@RunWith(RobolectricTestRunner::class)
class SettingsRouteTest {
    /**
     * Each test waits for AppState.init, so settings and the store are loaded before any route is
     * composed.
     */
    @Before fun start() = appStarted()

    /** The settings as a new start reads them back from the store. */
    private fun stored(): Settings = Settings.parse(runBlocking { Store.kvGet(Settings.KEY) })

    @Test
    fun themeIsSavedAndTheThemeFollowsIt() {
        val r = openRoute(Route.Settings)
        // The run starts from the default Settings, which this assertion shows to be dark.
        assertTrue(Yc.dark)
        r.screen.click("主题").click("浅色").click("确定")
        // Waiting on the store proves the write landed, and the idle that follows lets the theme
        // recompose before Yc.dark is read.
        idleUntil { stored().appearance == "light" }
        r.screen.idle()
        assertEquals("light", AppState.settings.value.appearance)
        assertFalse(Yc.dark)
        assertTrue(r.screen.has("浅色"))
    }

    @Test
    fun fontSizeIsSavedAndRootScalesText() {
        val root = Screen.launch(MainActivity::class.java)
        idleUntil { root.idle(50).has("验证/兑换") }
        // Root stays on the licence gate, and its 未激活 label is used as a size probe whose height
        // must grow once 特大 is saved.
        val before = root.find("未激活").size.height
        openRoute(Route.Settings).screen.click("字体大小").click("特大")
        idleUntil { stored().fontScale == 1.3f }
        idleUntil { root.idle(50).find("未激活").size.height > before }
        assertEquals(1.3f, AppState.settings.value.fontScale)
    }

    @Test
    fun fontFamilyIsSavedAndTheTypographyUsesIt() {
        val r = openRoute(Route.Settings)
        r.screen.click("字体").click("衬线")
        idleUntil { stored().fontFamily == "serif" }
        val layout = mutableListOf<TextLayoutResult>()
        // The node's GetTextLayoutResult action fills the list with its current layout, which
        // exposes the font family the text is drawn with.
        r.screen.idle().find("衬线").config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(layout)
        assertTrue(layout.single().layoutInput.style.fontFamily.toString().contains("identity='serif'"))
    }

    @Test
    fun reasoningLanguageAndTranslation() {
        val r = openRoute(Route.Settings)
        r.screen.click("思考过程语言").click("English")
        r.screen.click("翻译思考过程")
        idleUntil { stored().let { it.cotLang == "English" && !it.cotTranslate } }
        assertTrue(r.screen.has("English"))
    }

    @Test
    fun autoReadIsSwitchedOnAndSaved() {
        openRoute(Route.Settings).screen.click("自动朗读新回复")
        idleUntil { stored().autoRead }
    }

    @Test
    fun recallSettingsAreSavedAndCanRecallUsesThem() {
        // A four-day-old reply in another session cannot be recalled under the defaults, but it
        // can be once the window is five days and the scope is all messages.
        val old = Msg("m1", "other", "assistant", "旧回复", createdAt = System.currentTimeMillis() - 4 * 86_400_000L)
        assertFalse(AppState.canRecall(old))
        openRoute(Route.Settings).screen.click("撤回设置").click("5 天").click("全部消息").click("100 条").click("完成")
        idleUntil { stored().let { it.recallDays == 5 && it.recallScope == "all" && it.recallMaxBackups == 100 } }
        assertTrue(AppState.canRecall(old))
    }

    @Test
    fun ttsSettingsAreSavedAndReloaded() {
        val r = openRoute(Route.Settings)
        // sk-… is the key field's placeholder, and clicking it focuses the field before typing;
        // 填入推荐配置 is expected to fill in the model mimo-v2.5-tts.
        r.screen.click("朗读音色").click("sk-…").type("tts-key").click("填入推荐配置").click("保存")
        idleUntil { stored().let { it.ttsApiKey == "tts-key" && it.ttsModel == "mimo-v2.5-tts" } }
        // Reopening the dialog must show both fields reloaded from the saved settings.
        r.screen.idle().click("朗读音色")
        assertTrue(r.screen.has("tts-key"))
        assertTrue(r.screen.has("mimo-v2.5-tts"))
    }

    @Test
    fun accountRowOpensLoginOrLogsOut() {
        val r = openRoute(Route.Settings)
        r.screen.click("账号")
        assertEquals(Route.Login, r.top)
        r.stack.removeAt(r.stack.lastIndex)
        AppState.setAccountToken("acct-token-123456")
        // With a token set, the account row offers logout; idle(600) lets AnimatedContent finish
        // switching back to Settings before the tap.
        r.screen.idle(600).click("退出登录")
        idleUntil { AppState.account.value.tokenMasked.isEmpty() }
        assertEquals(Route.Settings, r.top)
    }

    @Test
    fun everyNavigationRowOpensItsScreen() {
        val r = openRoute(Route.Settings)
        for ((row, route) in listOf(
            "账号额度" to Route.Login, "服务商与密钥" to Route.Providers, "用量与费用" to Route.Usage, "数据导入导出" to Route.Data,
            "酒馆角色与世界书" to Route.Tavern, "记忆" to Route.Memory, "人设" to Route.Persona, "授权与条款" to Route.License, "关于" to Route.About,
        )) {
            // The same 600 ms of looper clock lets the previous route's exit animation end, so the
            // row is found on the Settings screen.
            r.screen.idle(600).click(row)
            assertEquals(route, r.top)
            r.stack.removeAt(r.stack.lastIndex)
        }
    }

    @Test
    fun dismissingADialogChangesNothing() {
        val kv = runBlocking { Store.kvGet(Settings.KEY) }
        val r = openRoute(Route.Settings)
        r.screen.click("主题").click("浅色").click("取消")
        r.screen.click("字体大小").click("取消")
        r.screen.click("字体").click("取消")
        r.screen.click("思考过程语言").click("取消")
        r.screen.click("撤回设置").click("5 天").click("取消")
        r.screen.click("朗读音色").click("填入推荐配置").click("取消")
        // Even with an always-true condition, idleUntil still waits for every AppState launch to
        // finish, so any save a cancel had started would land before the checks.
        idleUntil { true }
        assertEquals(Settings(), AppState.settings.value)
        // The raw stored string is compared as well as AppState, so a write that reached the store
        // but not memory is also caught.
        assertEquals(kv, runBlocking { Store.kvGet(Settings.KEY) })
    }
}
