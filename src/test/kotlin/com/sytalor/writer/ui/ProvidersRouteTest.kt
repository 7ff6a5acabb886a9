/*
 * Checks provider, key and account handling on the providers and login routes against a local
 * LlmServer. That server accepts only "sk-test" and the account TOKEN. JUnit makes a new instance
 * for each test, so each test gets its own started server, stopped in @After. The local helper
 * saves a provider ahead of the built-in one, so the first of any repeated button belongs to it.
 * Tests check both what the screen shows and what is stored: sealed "v1:" values in the providers
 * table and in the "yc_secure" preferences, cached model lists, and the current provider id in
 * settings.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.Vault
import com.sytalor.writer.host.LlmServer
import com.sytalor.writer.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 8: providers, keys and the account, from Route.Providers / Route.Login against the LLM stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProvidersRouteTest {
    private val server = LlmServer(keys = setOf("sk-test", TOKEN)).start()

    @Before fun start() = appStarted()
    @After fun stop() = server.stop()

    /** A provider on the stand-in, listed before the built-in one. */
    private fun local(vararg keys: String): Provider =
        Provider("local", "本地", server.baseUrl, keys = keys.toList(), priority = -1).also { p ->
            AppState.saveProvider(p)
            idleUntil { AppState.providers.value.any { it == p } }
        }

    /**
     * Reads the provider fresh from AppState on each call, after asynchronous saves.
     */
    private fun localNow() = AppState.providers.value.first { it.id == "local" }

    @Test
    fun addProviderWithTwoSealedKeys() {
        val s = openRoute(Route.Providers).screen
        s.click("新建通道").click("名称").type("本地")
        s.click("保存")
        // Saving with a name but no Base URL is refused, and the field is still shown.
        assertTrue(s.has("Base URL（OpenAI 兼容）"))  // no URL: refused, the dialog stays
        s.click("Base URL（OpenAI 兼容）").type(server.baseUrl).click("保存")
        idleUntil { AppState.providers.value.any { it.name == "本地" } }
        val p = AppState.providers.value.first { it.name == "本地" }
        assertEquals(server.baseUrl, p.baseUrl)
        for (k in listOf("sk-test", "sk-second")) {
            // clickLastOf picks the "添加" that belongs to the newly saved provider. Each key is
            // awaited before the next so the stored order is fixed.
            s.clickLastOf("添加").click("sk-...").type(k).click("确定")
            idleUntil { AppState.providers.value.first { it.id == p.id }.keys.contains(k) }
        }
        assertEquals(listOf("sk-test", "sk-second"), AppState.providers.value.first { it.id == p.id }.keys)
        var raw = ""
        Store.db().read { d ->
            d.rawQuery("SELECT keys_json FROM providers WHERE id=?", arrayOf(p.id)).use { it.moveToFirst(); raw = it.getString(0) }
        }
        assertFalse(raw.contains("sk-"))
        // Each key is stored as its own "v1:"-prefixed sealed string, so two keys give exactly two
        // matches.
        assertEquals(2, Regex("\"v1:").findAll(raw).count())
        // The card lists masked keys separated by two spaces.
        assertTrue(s.idle().has("${Vault.mask("sk-test")}  ${Vault.mask("sk-second")}"))
    }

    @Test
    fun pickAsCurrent() {
        local("sk-test")
        val s = openRoute(Route.Providers).screen
        // The first "设为当前" belongs to the local provider because it sorts first.
        s.click("设为当前")
        idleUntil { AppState.settings.value.providerId == "local" }
        assertEquals("local", AppState.provider()?.id)
        // Once local is current, the remaining "设为当前" is the built-in provider's.
        assertTrue(s.idle().has("设为当前"))  // now on the built-in one
    }

    @Test
    fun editBaseUrl() {
        local()
        val s = openRoute(Route.Providers).screen
        // The edit field is found by the current URL text and replaced by the same URL with "/v1"
        // appended.
        s.click("改").replaceText(server.baseUrl, "${server.baseUrl}/v1").click("确定")
        idleUntil { localNow().baseUrl == "${server.baseUrl}/v1" }
    }

    @Test
    fun removeAKey() {
        local("sk-test", "sk-second")
        // The first "移除" removes the first key, so only "sk-second" is left.
        openRoute(Route.Providers).screen.click("移除")
        idleUntil { localNow().keys == listOf("sk-second") }
    }

    @Test
    fun fetchModelsListsAndCachesThem() {
        local("sk-test")
        val s = openRoute(Route.Providers).screen
        s.click("拉取")
        idleUntil { AppState.remoteModels.value["local"] == listOf("deepseek-chat", "deepseek-reasoner") }
        assertTrue(s.idle().has("deepseek-chat, deepseek-reasoner") && s.has("2 个模型"))
        // The fetched names are also cached as a JSON array under "models_local".
        assertEquals("[\"deepseek-chat\",\"deepseek-reasoner\"]", runBlocking { Store.kvGet("models_local") })
    }

    @Test
    fun testConnectionWithAGoodAndABadKey() {
        local("sk-test")
        val s = openRoute(Route.Providers).screen
        s.click("测试连通性")
        idleUntil { s.idle().has("连通正常，可用 2 个模型") }
        // Saving again under the same id replaces the keys with one the server rejects.
        local("sk-bad")
        s.click("测试连通性")
        // The server's 401 message, which includes a masked key, is shown after "失败：".
        idleUntil { s.idle().has("失败：HTTP 401：Authentication Fails, Your api key: ****-bad is invalid") }
        s.clickLastOf("测试连通性")  // the built-in provider has no key
        assertTrue(s.has("还没有 Key"))
    }

    @Test
    fun deleteAProviderThatIsNotCurrent() {
        local("sk-test")
        val s = openRoute(Route.Providers).screen
        s.click("删除通道")
        idleUntil { AppState.providers.value.none { it.id == "local" } }
        // After the delete, only the built-in provider remains. Being current, it shows no delete
        // button, so the label disappears.
        assertFalse(s.idle().has("删除通道"))  // the current one offers no delete
    }

    @Test
    fun connectAccountTokenSeeBalanceLogOut() {
        local()
        AppState.updateSettings { it.copy(providerId = "local") }
        val r = openRoute(Route.Providers)
        r.screen.click("登录")
        // "登录" pushes Route.Login. Connecting the account pops back to Route.Providers.
        assertEquals(Route.Login, r.top)
        r.screen.idle(1000).click("账号凭证").type(TOKEN).click("连接账号")
        assertEquals("账号已连接", AppState.banner.value)
        assertEquals(Route.Providers, r.top)
        // The token is kept in the "yc_secure" preferences in sealed "v1:" form, while Vault.get
        // returns it as plain text.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("yc_secure", 0)
        assertTrue(prefs.getString("account_token", "")!!.startsWith("v1:"))
        assertEquals(TOKEN, Vault.get("account_token"))
        idleUntil { r.screen.idle().has(Vault.mask(TOKEN)) }
        r.screen.click("账号余额")
        idleUntil { AppState.account.value.balance == "CNY 10.00" }
        assertTrue(r.screen.idle().has("CNY 10.00"))
        r.screen.click("退出")
        // Logging out clears the token and shows the logged-out balance text.
        idleUntil { r.screen.idle().has("未登录，余额查不到") }
        assertNull(Vault.get("account_token"))
    }

    /**
     * TOKEN is also in the server's accepted set, so the balance request with it succeeds.
     */
    private companion object { const val TOKEN = "acct-token-123456" }
}
