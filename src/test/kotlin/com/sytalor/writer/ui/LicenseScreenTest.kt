/*
 * Checks the app's start and its licence gate by building MainActivity under Robolectric and
 * driving the rendered screen through the host Screen helper. The first test holds the store's
 * lock so that a fresh AppStateInit run stalls and the splash stays up. Releasing the lock lets
 * the gate appear. The other tests start from the gate and press its buttons. They then check the
 * resulting text, the licence state, the clipboard, toasts and the intents the app started.
 */
package com.sytalor.writer.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.sytalor.writer.MainActivity
import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.AppStateInit
import com.sytalor.writer.core.CreatorIdentity
import com.sytalor.writer.core.License
import com.sytalor.writer.core.YcDb
import com.sytalor.writer.host.Screen
import com.sytalor.writer.idleUntil
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start and the licence screen's jobs, through MainActivity as the app starts. */
@RunWith(RobolectricTestRunner::class)
class LicenseScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity, waits for the app's own start, then polls with short idles until the
     * gate's "验证/兑换" button is drawn, so every caller begins on the gate.
     */
    private fun start(): Screen {
        val screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        appStarted()
        idleUntil { screen.idle(50).has("验证/兑换") }
        return screen
    }

    @Test
    fun startShowsSplashThenTheLicenceGate() {
        // While the store is busy a start isn't done, AppState isn't ready, and Root shows the splash.
        // YCApp's own start finishes first; a new start then runs, as in a new process, with the store held.
        appStarted()
        // Reads YcDb's private static DB_LOCK by reflection. Holding its monitor below keeps the
        // store busy, so the new AppStateInit run cannot finish while the screen is built.
        val dbLock = YcDb::class.java.getDeclaredField("DB_LOCK").apply { isAccessible = true }.get(null)
        val screen = synchronized(dbLock) {
            // Clears readiness so Root falls back to the splash until the relaunched init sets it
            // again.
            AppState._ready.value = false
            AppState.scope.launch { AppStateInit().run() }
            // The splash's "写作客户端" title must be found while the lock is still held.
            Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get()).idle(200).also {
                it.find("写作客户端")
            }
        }
        // Outside the synchronized block the lock is free, so the stalled init can complete before
        // the gate is awaited.
        appStarted()
        idleUntil { screen.idle(50).has("验证/兑换") }
        assertTrue(screen.has("未激活"))
        assertTrue(screen.has("作者 ${CreatorIdentity.name()}"))
        assertFalse(License.isActive(app))
    }

    @Test
    fun redeemShowsTheFailureForAnEmptyFieldAndForACode() {
        val screen = start()
        screen.click("验证/兑换")
        // Pressing with the field still empty must already show the "验签失败" text.
        idleUntil { screen.idle().has("验签失败") }
        // The field is found by its "XXXX-XXXX" placeholder. A well-formed code that does not
        // verify gives the same failure and leaves the state "未激活".
        screen.click("XXXX-XXXX").type("ABCD-EFGH-JKLM-NPQR-STUV")
        screen.click("验证/兑换")
        idleUntil { screen.idle().has("验签失败") }
        assertTrue(screen.has("未激活"))
    }

    @Test
    fun resetContactAndLinks() {
        val screen = start()
        // Resetting takes a confirming "确定重置" press before the "已重置为未激活" notice appears.
        screen.click("重置为未激活").click("确定重置")
        assertTrue(screen.has("已重置为未激活"))
        assertFalse(License.isActive(app))

        screen.click("联系作者").click("复制联系方式")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertEquals(CreatorIdentity.afdian(), clip?.getItemAt(0)?.text.toString())
        assertEquals(CreatorIdentity.contactCopied(), ShadowToast.getTextOfLatestToast())

        screen.click("购买兑换码")
        // nextStartedActivity yields the intents the application started, in order, so each
        // button's VIEW intent is read right after its click.
        var sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(PURCHASE_URL, sent.dataString)
        screen.click("打开抖音主页")
        sent = shadowOf(app).nextStartedActivity
        assertEquals(DOUYIN_URL, sent.dataString)
    }
}
