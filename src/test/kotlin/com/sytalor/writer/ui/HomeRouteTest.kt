/*
 * Drives onboarding, Home and About through openRoute, using the route stack as the record of
 * navigation: taps push routes, and back() pops the top one and waits out the transition. stored()
 * writes sessions straight to the Store and refreshes AppState so the drawer lists them. rowMenu()
 * works the first drawer row's ⋯ menu. Dialogs that Root would show are exercised by calling their
 * actions directly, or by composing InputDialog in a separate Screen over the route's
 * renameTarget.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.BuildConfig
import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.CreatorIdentity
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Store
import com.sytalor.writer.host.Screen
import com.sytalor.writer.host.sendAwtKey
import com.sytalor.writer.idleUntil
import java.awt.Container
import java.awt.event.KeyEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Onboarding, Home (mode, first prompt, drawer) and About, composed through RootRouteContent behind the gate. */
@RunWith(RobolectricTestRunner::class)
class HomeRouteTest {
    @Before fun start() = appStarted()

    /**
     * Each title's time is passed as both time fields of the Session, and the session titled
     * pinned is stored pinned.
     */
    private fun stored(vararg titles: Pair<String, Long>, pinned: String = ""): List<Session> =
        titles.map { (t, at) -> Session(Ids.new("s"), t, "novel", "deepseek-chat", "deepseek", at, at, pinned = t == pinned) }
            .onEach { runBlocking { Store.upsertSession(it) } }
            .also { AppState.refreshSessions(); idleUntil { AppState.sessions.value.size == titles.size } }

    /** The first drawer row's menu; a menu just closed is let finish its exit first. */
    private fun RouteScreen.rowMenu(item: String) = screen.idle(500).click("⋯").click(item)

    /**
     * Pops the top route, then idles 1000 ms of looper clock so the transition finishes before the
     * next find.
     */
    private fun RouteScreen.back() = apply { stack.removeAt(stack.lastIndex); screen.idle(1000) }

    @Test
    fun newInstallLandsOnOnboardWhoseLinksLeadOn() {
        // Root's rule for a new install: not onboarded and no credential -> Onboard.
        assertFalse(AppState.settings.value.onboarded || AppState.hasCredential())
        val r = openRoute(Route.Onboard)
        r.screen.click("《用户协议》")
        assertEquals(Route.License, r.top)
        r.back().screen.click("《隐私政策》")
        assertEquals(Route.License, r.top)
        r.back().screen.click("自定义登录")
        assertEquals(Route.Providers, r.top)
        // A provider with a key is the credential that makes Root leave Onboard for Home.
        AppState.saveProvider(AppState.provider()!!.copy(keys = listOf("sk-test")))
        idleUntil { AppState.hasCredential() }
    }

    @Test
    fun doneMarksOnboardedAndGoesHome() {
        val r = openRoute(Route.Onboard)
        r.screen.click("开始使用")
        idleUntil { AppState.settings.value.onboarded }
        // The done button leaves Home as the only route on the stack.
        assertEquals(listOf<Route>(Route.Home), r.stack.toList())
        assertTrue(r.screen.idle(1000).has("今天想写点什么？"))
    }

    @Test
    fun modeSwitchesBetweenNovelAndTavern() {
        val r = openRoute(Route.Home)
        r.screen.click("专家")
        assertEquals("已切换到专家模式（DeepSeek Pro）", AppState.banner.value)
        // 普通 only answers when the mode is no longer novel.
        r.screen.click("普通")
        assertEquals("已切换到普通模式（DeepSeek Flash）", AppState.banner.value)
    }

    @Test
    fun firstPromptStartsAStoredChatAndOpensItsRoute() {
        val r = openRoute(Route.Home)
        // The first prompt from Home creates a stored novel-mode session, makes it current and
        // pushes its chat route.
        r.screen.click("发消息或按住说话").type("写一个开头").click("↑")
        idleUntil { AppState.sessions.value.size == 1 }
        val id = (r.top as Route.ChatRoute).id
        assertEquals("novel", runBlocking { Store.session(id) }?.mode)
        assertEquals(id, AppState.current.value?.id)
    }

    @Test
    fun drawerListsSessionsAsTheStoreOrdersThem() {
        // With times 1000 < 2000 < 3000, the pinned chat comes first even though 新的 is newer, and
        // the rest follow newest first.
        stored("旧的" to 1000L, "新的" to 3000L, "置顶的" to 2000L, pinned = "置顶的")
        val r = openRoute(Route.Home)
        r.screen.click("侧边栏").idle(1000)
        // Keeping the texts that end in 的 leaves the drawer titles in their shown order, the
        // pinned one with its pin mark.
        val shown = r.screen.nodes().flatMap(r.screen::texts).filter { it.endsWith("的") }
        assertEquals(listOf("📌 置顶的", "新的", "旧的"), shown)
    }

    @Test
    fun drawerPinsUnpinsMarksForRenameAndDeleteAndOpensASession() {
        // 初稿 is the newer of the two, so it is the first row that rowMenu acts on.
        val (draft, other) = stored("初稿" to 2000L, "另一篇" to 1000L)
        val r = openRoute(Route.Home)
        r.screen.click("侧边栏").idle(1000)
        r.rowMenu("置顶")
        idleUntil { AppState.sessions.value.first { it.id == draft.id }.pinned }
        r.rowMenu("取消置顶")
        idleUntil { !AppState.sessions.value.first { it.id == draft.id }.pinned }
        r.rowMenu("重命名")
        assertEquals(draft.id, r.renameTarget.value?.id)
        r.rowMenu("删除")
        assertEquals(draft.id, r.deleteTarget.value?.id)
        // The confirm button of Root's delete dialog.
        ConfirmDeleteSession(draft, r.deleteTarget)()
        idleUntil { AppState.sessions.value.map { it.id } == listOf(other.id) }
        assertNull(r.deleteTarget.value)
        r.screen.click("另一篇")
        assertEquals(Route.ChatRoute(other.id), r.top)
        idleUntil { AppState.current.value?.id == other.id }
    }

    @Test
    fun renameDialogRefusesAnEmptyTitle() {
        val (s) = stored("初稿" to 1000L)
        val r = openRoute(Route.Home)
        r.screen.click("侧边栏").idle(1000)
        r.rowMenu("重命名")
        // Root's rename dialog, shown for renameTarget.
        val d = Screen.compose {
            r.renameTarget.value?.let { t ->
                InputDialog("重命名", t.title, "对话标题", onDismiss = {}, onConfirm = { AppState.renameSession(t.id, it); r.renameTarget.value = null })
            }
        }
        d.click("初稿")
        // Two backspaces, each a press then a release, erase both characters of 初稿 and leave the
        // field empty.
        repeat(2) { listOf(KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED).forEach { id ->
            d.host.scene.sendAwtKey(KeyEvent(Container(), id, 0, 0, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED))
        } }
        d.idle().click("确定")
        // Confirming with an empty title keeps renameTarget set, so the rename was refused.
        assertEquals(s.id, r.renameTarget.value?.id)
        // The emptied field is found as the node whose texts include an empty string, and the tap
        // focuses it before typing.
        d.tap(d.nodes().first { "" in d.texts(it) }.boundsInWindow.center).type("第一章").click("确定")
        idleUntil { AppState.sessions.value.single().title == "第一章" }
    }

    @Test
    fun drawerMenuAndTtsBannerOpenTheirPages() {
        val r = openRoute(Route.Home)
        // Each drawer entry pushes its route, and back() pops it so the next entry starts again
        // from Home.
        listOf("设置" to Route.Settings, "记忆库" to Route.Memory, "酒馆" to Route.Tavern, "导入数据" to Route.Data).forEach { (entry, to) ->
            r.screen.click("侧边栏").idle(1000).click(entry)
            assertEquals(to, r.top)
            r.back()
        }
        r.screen.click("更多").click("人设")
        assertEquals(Route.Persona, r.top)
        // The banner shown when no speech model is configured leads to Settings.
        r.back().screen.click("还没有配置语音朗读模型")
        assertEquals(Route.Settings, r.top)
    }

    @Test
    fun aboutShowsNameVersionAndCreatorAndGoesBack() {
        val r = openRoute(Route.Settings)
        r.screen.click("关于").idle(1000)
        assertEquals(Route.About, r.top)
        assertTrue(r.screen.nodes().any { "SytaLor" in r.screen.texts(it) })
        assertTrue(r.screen.has("版本 " + BuildConfig.VERSION_NAME))
        assertTrue(r.screen.has("作者 " + CreatorIdentity.name()))
        r.screen.click("返回")
        assertEquals(Route.Settings, r.top)
    }
}
