/*
 * Tests the Data route: importing a zipped conversations export in each mode, importing a whole
 * authorised folder, auto-import at start, writing an encrypted backup, and clearing all data.
 * Pickers are driven by yc.picker.* system properties. A set property hands its path back as the
 * pick, and an unset one acts as a cancelled picker. @After clears these properties and deletes
 * the temp directory. Import completion is observed through AppState.importProgress, whose done
 * flag the helpers await after resetting it to null.
 */
package com.sytalor.writer.ui

import android.net.Uri
import com.sytalor.writer.appStarted
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.AppStateInit
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Store
import com.sytalor.writer.idleUntil
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.launch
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

/** The Data route's jobs (issue 13): import, folder and auto-import, encrypted export, clear all. */
@RunWith(RobolectricTestRunner::class)
class DataRouteTest {
    /**
     * Each test gets its own temp directory for exports, picked folders and the written backup.
     */
    private val dir: File = Files.createTempDirectory("yc-data").toFile()
    private val pickers = listOf("openDocument", "openDocumentTree", "createDocument").map { "yc.picker.$it" }

    @Before fun start() = appStarted()
    @After fun stop() { pickers.forEach { System.clearProperty(it) }; dir.deleteRecursively() }

    /** An export in the layout Importer reads: a conversations JSON of two chats, one with two messages. */
    private fun export(name: String, prefix: String = "c"): File = File(dir, name).also { f ->
        val json = """[{"id":"${prefix}1","title":"第一章","messages":[{"role":"user","content":"续写第一章的正文"},{"role":"assistant","content":"好的，正文如下"}]},
            {"id":"${prefix}2","title":"酒馆","messages":[{"role":"user","content":"你扮演角色卡里的人设"}]}]"""
        // One zip entry, export/conversations.json, holds the JSON. The prefix changes the chat
        // ids, so exports made with other prefixes count as new chats.
        ZipOutputStream(f.outputStream()).use { it.putNextEntry(ZipEntry("export/conversations.json")); it.write(json.toByteArray()) }
    }

    private fun importVia(r: RouteScreen, modeLabel: String) {
        // Reset first, so the wait below sees this import's done flag and not the previous one.
        AppState._importProgress.value = null
        r.screen.click("选择文件").click(modeLabel)
        idleUntil { AppState.importProgress.value?.done == true }
    }

    /** A new start, reading folder and switch back from the store. */
    private fun restart() {
        // Clears the in-memory folder and switch, so only AppStateInit reading the store can bring
        // them back.
        AppState._importProgress.value = null; AppState._importFolder.value = ""; AppState._autoImport.value = false
        // Runs start-up again on AppState's scope. The wait expects it to mark importProgress done
        // even when nothing is imported.
        AppState.scope.launch { AppStateInit().run() }
        idleUntil { AppState.importProgress.value?.done == true }
    }

    @Test
    fun importInEachModeAndAgainAddsNothing() {
        val r = openRoute(Route.Data)
        System.setProperty("yc.picker.openDocument", export("export.zip").path)
        // Each label maps to the expected modes of 第一章 and 酒馆. Auto detection gives novel and
        // tavern, while each fixed mode forces both chats into that mode.
        for ((label, modes) in listOf("自动识别" to listOf("novel", "tavern"), "小说模式" to listOf("novel", "novel"), "酒馆模式" to listOf("tavern", "tavern"))) {
            // Wipes stored content, so each mode starts from no sessions.
            runBlocking { Store.wipeContent() }
            importVia(r, label)
            idleUntil { AppState.sessions.value.size == 2 }
            val byTitle = AppState.sessions.value.associateBy { it.title }
            assertEquals(modes, listOf(byTitle["第一章"]!!.mode, byTitle["酒馆"]!!.mode))
            assertEquals(listOf(2, 1), listOf(byTitle["第一章"]!!.msgCount, byTitle["酒馆"]!!.msgCount))
            importVia(r, label)
            // The same file imported a second time reports both chats skipped and adds no session.
            assertEquals(2, AppState.importProgress.value!!.report!!.skipped)
            assertEquals(2, AppState.sessions.value.size)
        }
    }

    @Test
    fun progressShowsAndClears() {
        val r = openRoute(Route.Data)
        System.setProperty("yc.picker.openDocument", export("export.zip").path)
        importVia(r, "自动识别")
        r.screen.idle()
        // 3 messages: two from the first chat plus one from the second.
        assertTrue(r.screen.has("找到 2 个对话，导入 2 个，跳过 0 个，共 3 条消息"))
        r.screen.click("知道了")
        assertNull(AppState.importProgress.value)
        assertFalse(r.screen.idle().has("找到 2 个对话"))
    }

    @Test
    fun authoriseAFolderOfTwoZipsThenOneClickImport() {
        // Two exports with distinct id prefixes, so the folder holds four different chats.
        export("a.zip", "a"); export("b.zip", "b")
        val r = openRoute(Route.Data)
        System.setProperty("yc.picker.openDocumentTree", dir.path)
        r.screen.click("授权")
        idleUntil { AppState.importProgress.value?.done == true }
        // The authorised folder is stored as a file Uri under import_tree.
        assertEquals(Uri.fromFile(dir).toString(), runBlocking { Store.kvGet("import_tree") })
        assertTrue(r.screen.idle().has(dir.name))
        assertEquals(4, AppState.sessions.value.size)
        AppState._importProgress.value = null
        r.screen.click("一键导入")
        idleUntil { AppState.importProgress.value?.done == true }
        // One-click import reads the same folder again and skips all four chats.
        assertEquals(4, AppState.importProgress.value!!.report!!.skipped)
        assertEquals(4, AppState.sessions.value.size)
    }

    @Test
    fun autoImportAtANewStartIsSilent() {
        val r = openRoute(Route.Data)
        System.setProperty("yc.picker.openDocumentTree", dir.path)
        r.screen.click("授权")
        idleUntil { AppState.importProgress.value?.done == true }
        r.screen.click("打开 App 时自动导入")
        idleUntil { runBlocking { Store.kvGet("auto_import") } == "1" }
        // Nothing new in the folder: the start says nothing.
        AppState._banner.value = null
        restart()
        assertNull(AppState.banner.value)
        // The store is empty here, so new.zip's two chats are imported at the next start.
        export("new.zip")
        restart()
        idleUntil { AppState.sessions.value.size == 2 }
    }

    @Test
    fun exportWithAPassphraseIsWrittenEncrypted() {
        runBlocking {
            Store.upsertSession(Session("s1", "第一章", "novel", "deepseek-chat", "deepseek", 1, 1))
            Store.insertMessagesBulk(listOf(Msg("m1", "s1", "user", "开头", createdAt = 1), Msg("m2", "s1", "assistant", "正文", createdAt = 2, sortIndex = 1)))
        }
        val r = openRoute(Route.Data)
        // Typing a passphrase before exporting makes the backup encrypted.
        r.screen.click("导出口令").type("secret-1")
        // A cancelled picker writes nothing.
        r.screen.click("导出")
        idleUntil { true }
        assertNull(AppState.lastExport.value)
        System.setProperty("yc.picker.createDocument", dir.path)
        r.screen.click("导出")
        idleUntil { AppState.lastExport.value != null }
        // The backup is written into the picked folder under the fixed name 砚川备份.ycbk.
        val bytes = File(dir, "砚川备份.ycbk").readBytes()
        assertEquals("YCBK1", String(bytes, 0, 5))
        // Not starting with PK, the signature of a plain zip, shows the content is not a bare
        // archive.
        assertFalse(bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte())
        assertTrue(AppState.lastExport.value!!.startsWith("已导出 1 个会话、2 条消息"))
        assertTrue(r.screen.idle().has("已导出 1 个会话"))
    }

    @Test
    fun clearAllDataAfterConfirmingAndCancelKeepsIt() {
        runBlocking { Store.upsertSession(Session("s1", "第一章", "novel", "deepseek-chat", "deepseek", 1, 1)) }
        AppState.refreshSessions()
        idleUntil { AppState.sessions.value.size == 1 }
        val r = openRoute(Route.Data)
        r.screen.click("清空").click("取消")
        idleUntil { true }
        assertEquals(1, AppState.sessions.value.size)
        // Clearing removes sessions but keeps providers, as the last assertion checks.
        r.screen.click("清空").click("确认清空")
        idleUntil { AppState.sessions.value.isEmpty() }
        assertTrue(AppState.providers.value.isNotEmpty())
    }

    @Test
    fun aZipThatIsNotAnExportFailsAndACancelledPickerChangesNothing() {
        val r = openRoute(Route.Data)
        r.screen.click("选择文件").click("自动识别")
        idleUntil { true }
        // With a cancelled picker no import starts, so progress stays null.
        assertNull(AppState.importProgress.value)
        val other = File(dir, "other.zip").also { f -> ZipOutputStream(f.outputStream()).use { it.putNextEntry(ZipEntry("readme.txt")); it.write("hi".toByteArray()) } }
        System.setProperty("yc.picker.openDocument", other.path)
        r.screen.click("选择文件").click("自动识别")
        // The looper's clock stands still here, so the toast is still up.
        while (AppState.importProgress.value?.done != true) r.screen.idle().also { Thread.sleep(5) }
        assertEquals("导入失败：没有找到可导入的对话", AppState.banner.value)
        // The banner then clears on its own as idleUntil runs the looper.
        idleUntil { AppState.banner.value == null }
        assertTrue(AppState.sessions.value.isEmpty())
    }
}
