/*
 * Serialises every exported session with its messages and memories, plus global memories,
 * characters and worlds with their entries, into JSON arrays. It packs them as six ZIP entries in
 * memory and optionally encrypts the archive with a passphrase-derived AES-GCM key. Everything
 * runs on the IO dispatcher inside export, which calls the private helpers memoryObj and encrypt,
 * then writes the result to the given Uri.
 */
package com.sytalor.writer.impex

import android.content.Context
import android.net.Uri
import com.sytalor.writer.core.Memory
import com.sytalor.writer.core.Store
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Exports the whole local database into one backup file:
 * ZIP of JSON files (optionally wrapped in AES-GCM with a passphrase),
 * written to the destination the caller passes in.
 */
object Exporter {

    private const val MAGIC = "YCBK1"
    /**
     * PBKDF2 iteration count. A reader of the backup must use the same value to derive the same
     * key.
     */
    private const val ITER = 120_000

    /**
     * bytes is the size actually written, so it includes the encryption overhead when encrypted is
     * true.
     */
    data class Result(val bytes: Long, val encrypted: Boolean, val sessions: Int, val messages: Int)

    /**
     * A blank or whitespace-only passphrase produces an unencrypted ZIP. The function throws if
     * the Uri cannot be opened for writing.
     */
    suspend fun export(context: Context, uri: Uri, passphrase: String): Result =
        withContext(Dispatchers.IO) {
            val sessions = Store.sessions(true)
            val sessionsJson = JSONArray()
            val messagesJson = JSONArray()
            /**
             * Sums the message counts of all sessions. The manifest and the Result both report
             * this total.
             */
            var msgCount = 0
            for (s in sessions) {
                // Nullable fields are written as an empty string, because org.json drops a key
                // whose value is null. The key is then always present for readers.
                sessionsJson.put(
                    JSONObject()
                        .put("id", s.id).put("title", s.title).put("mode", s.mode)
                        .put("model", s.model).put("created_at", s.createdAt)
                        .put("updated_at", s.updatedAt).put("source", s.source)
                        .put("ext_id", s.extId ?: "")
                )
                // Messages are fetched per exported session, so only messages that belong to the
                // returned sessions reach the backup.
                val msgs = Store.messages(s.id)
                msgCount += msgs.size
                for (m in msgs) {
                    messagesJson.put(
                        JSONObject()
                            .put("id", m.id).put("session_id", m.sessionId)
                            .put("role", m.role).put("content", m.content)
                            .put("reasoning", m.reasoning).put("created_at", m.createdAt)
                            .put("model", m.model).put("tokens_in", m.tokensIn)
                            .put("tokens_out", m.tokensOut).put("sort_index", m.sortIndex)
                    )
                }
            }
            val memoriesJson = JSONArray()
            /**
             * Collects the "session" memories for each exported session first, then the "global"
             * ones. No other scope is queried.
             */
            sessions.forEach { s -> Store.memories("session", s.id).forEach { memoriesJson.put(memoryObj(it)) } }
            Store.memories("global").forEach { memoriesJson.put(memoryObj(it)) }

            val charactersJson = JSONArray()
            Store.characters().forEach { c ->
                charactersJson.put(
                    JSONObject()
                        .put("id", c.id).put("name", c.name).put("emoji", c.emoji)
                        .put("description", c.description).put("personality", c.personality)
                        .put("scenario", c.scenario).put("greeting", c.greeting)
                        .put("world_id", c.worldId ?: "").put("created_at", c.createdAt)
                )
            }

            val worldsJson = JSONArray()
            Store.worlds().forEach { b ->
                val entriesJson = JSONArray()
                // World entries are nested inside their world object rather than getting their own
                // ZIP file.
                Store.worldEntries(b.id).forEach { e ->
                    entriesJson.put(
                        JSONObject().put("id", e.id).put("keys", e.keys)
                            .put("content", e.content).put("enabled", e.enabled)
                            .put("priority", e.priority)
                    )
                }
                worldsJson.put(
                    JSONObject().put("id", b.id).put("name", b.name)
                        .put("description", b.description).put("entries", entriesJson)
                )
            }

            val manifest = JSONObject()
                .put("app", "砚川").put("format", 1)
                .put("exported_at", System.currentTimeMillis())
                .put("sessions", sessionsJson.length())
                .put("messages", msgCount)

            /**
             * The whole archive is held in memory. toByteArray runs only after the ZipOutputStream
             * block has closed, which writes the central directory. Reading the bytes earlier
             * would yield an incomplete archive.
             */
            val zipBytes = ByteArrayOutputStream().use { bos ->
                ZipOutputStream(bos).use { zip ->
                    fun put(name: String, text: String) {
                        zip.putNextEntry(ZipEntry(name))
                        zip.write(text.toByteArray(Charsets.UTF_8))
                        zip.closeEntry()
                    }
                    put("manifest.json", manifest.toString())
                    put("sessions.json", sessionsJson.toString())
                    put("messages.json", messagesJson.toString())
                    put("memories.json", memoriesJson.toString())
                    put("characters.json", charactersJson.toString())
                    put("worlds.json", worldsJson.toString())
                }
                bos.toByteArray()
            }

            val payload = if (passphrase.isNotBlank()) encrypt(zipBytes, passphrase) else zipBytes
            /**
             * openOutputStream may return null. The elvis operator then calls error, which throws
             * IllegalStateException.
             */
            context.contentResolver.openOutputStream(uri)?.use { it.write(payload) }
                ?: error("无法写入所选位置")
            Result(
                bytes = payload.size.toLong(),
                encrypted = passphrase.isNotBlank(),
                sessions = sessions.size,
                messages = msgCount,
            )
        }

    private fun memoryObj(m: Memory) = JSONObject()
        .put("id", m.id).put("scope", m.scope).put("session_id", m.sessionId ?: "")
        .put("kind", m.kind).put("title", m.title).put("content", m.content)
        .put("source", m.source).put("created_at", m.createdAt).put("updated_at", m.updatedAt)

    /**
     * Output layout: the 5-byte ASCII MAGIC, a 16-byte random salt, the cipher-generated IV, then
     * the ciphertext with the GCM authentication tag appended. A reader splits these by position.
     */
    private fun encrypt(data: ByteArray, passphrase: String): ByteArray {
        // A fresh salt for each export means the same passphrase yields a different key every
        // time.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // Derives a 256-bit AES key from the passphrase, the salt and ITER rounds of HMAC-SHA256.
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(passphrase.toCharArray(), salt, ITER, 256))
            .encoded
        val keySpec = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the cipher generates a random one. It is read back on the next line
        // so it can be stored in the output.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        val iv = cipher.iv
        val ct = cipher.doFinal(data)
        val out = ByteArrayOutputStream()
        out.write(MAGIC.toByteArray(Charsets.US_ASCII))
        out.write(salt)
        out.write(iv)
        out.write(ct)
        return out.toByteArray()
    }
}
