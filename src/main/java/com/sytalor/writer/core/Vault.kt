/*
 * Stores small string secrets in the app's SharedPreferences, encrypted with AES-GCM under a
 * 256-bit key held in the Android Keystore. init must run first, because it binds the preferences,
 * creates the key and re-encrypts any legacy plaintext values. seal and open do the encryption and
 * decryption. put, get and remove use them per key. get also encrypts a legacy plaintext value
 * lazily the first time it is read. Until finishMigration sets its flag, values without the prefix
 * are still accepted as plaintext; after that they read as null.
 */
package com.sytalor.writer.core

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * 安全仓库：AES-GCM（GCM 已含认证校验），密钥不可导出（Keystore）。
 * format: "v1:" + base64(iv||ct||tag)。
 */
object Vault {
    /**
     * Keystore alias of the master key. If it changes, ensureKey generates a new key, and every
     * stored v1 value then fails to open and reads as null.
     */
    private const val ALIAS = "yc_vault_master"
    private const val LICENSE_KEY_PREFIX = "license_"
    private const val PREF = "yc_secure"
    /**
     * Marks a sealed value. open, get and migrateLegacy treat any non-empty value without it as
     * legacy plaintext.
     */
    private const val PREFIX = "v1:"
    private const val TRANSFORM = "AES/GCM/NoPadding"

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    /**
     * Set by any failed seal and never cleared here, so it reports whether a failure has happened
     * at any point since the process started.
     */
    private val sealFailed = AtomicBoolean(false)

    /** 本进程是否出现过 seal 失败 */
    fun sealFailedInProcess(): Boolean = sealFailed.get()

    /**
     * The flag is stored as a Boolean in the same preferences, so the String-only filter in
     * migrateLegacy never picks it up.
     */
    fun migrationDone(): Boolean = appPrefs().getBoolean(K_MIGRATED, false)
    fun finishMigration() { appPrefs().edit().putBoolean(K_MIGRATED, true).apply() }

    /**
     * prefs must be assigned before ensureKey and migrateLegacy run, because appPrefs throws until
     * it is set.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = context.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        ensureKey()
        migrateLegacy()
    }

    private fun appPrefs(): SharedPreferences =
        prefs ?: error("Vault 未初始化")

    private fun keyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Runs on every seal and open. It returns the existing entry, or generates a key limited to
     * GCM with no padding, which matches TRANSFORM.
     */
    private fun ensureKey(): SecretKey {
        val ks = keyStore()
        (ks.getEntry(ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        gen.init(spec)
        return gen.generateKey()
    }

    fun seal(plain: String): String {
        // An empty input gives an empty result without setting sealFailed. Callers can therefore
        // treat an empty result from a non-empty input as failure.
        if (plain.isEmpty()) return ""
        return try {
            val cipher = Cipher.getInstance(TRANSFORM).apply { init(Cipher.ENCRYPT_MODE, ensureKey()) }
            // The cipher generates a fresh IV on each init, and the IV is prepended so that open
            // can recover it. For example, 5 UTF-8 bytes give 21 bytes of ciphertext plus tag, 33
            // bytes packed, and "v1:" followed by 44 Base64 characters.
            val iv = cipher.iv
            val ct = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            val packed = ByteArray(iv.size + ct.size).also {
                System.arraycopy(iv, 0, it, 0, iv.size)
                System.arraycopy(ct, 0, it, iv.size, ct.size)
            }
            PREFIX + Base64.encodeToString(packed, Base64.NO_WRAP)
        } catch (_: Exception) {
            sealFailed.set(true)
            ""
        }
    }

    /** 无法凭本机密钥解密 → null。 */
    fun open(stored: String?): String? {
        if (stored.isNullOrEmpty()) return null
        if (!stored.startsWith(PREFIX)) {
            // Before migration, unprefixed text is returned as is. After migration it is rejected.
            return if (migrationDone()) null else stored
        }
        return try {
            val packed = Base64.decode(stored.substring(PREFIX.length), Base64.NO_WRAP)
            // The first 12 bytes are the IV and the rest is the ciphertext with its 128-bit tag. A
            // wrong key or altered data makes doFinal throw, which returns null.
            if (packed.size < 13) return null
            val iv = packed.copyOfRange(0, 12)
            val ct = packed.copyOfRange(12, packed.size)
            val cipher = Cipher.getInstance(TRANSFORM).apply {
                init(Cipher.DECRYPT_MODE, ensureKey(), GCMParameterSpec(128, iv))
            }
            String(cipher.doFinal(ct), Charsets.UTF_8)
        } catch (_: Exception) {
            null
        }
    }

    fun put(key: String, value: String): Boolean {
        val sealed = seal(value)
        // A non-empty value that sealed to an empty string means seal failed, so nothing is
        // written.
        if (value.isNotEmpty() && sealed.isEmpty()) return false
        if (sealed.isNotEmpty() && !sealed.startsWith(PREFIX)) return false
        appPrefs().edit().putString(key, sealed).apply()
        return true
    }

    fun get(key: String): String? {
        val raw = appPrefs().getString(key, null) ?: return null
        if (raw.isEmpty()) return null
        if (raw.startsWith(PREFIX)) return open(raw)
        if (migrationDone()) return null
        // This is the lazy migration of a legacy value: it is re-stored sealed and the plaintext
        // is returned. If sealing fails, the key is deleted and null is returned.
        val migrated = seal(raw)
        return if (migrated.startsWith(PREFIX)) {
            appPrefs().edit().putString(key, migrated).apply()
            raw
        } else {
            appPrefs().edit().remove(key).apply()
            null
        }
    }

    fun remove(key: String) { appPrefs().edit().remove(key).apply() }

    private const val K_MIGRATED = "v1_migrated"

    /** 明文旧值（非 v1:）→ 加密；已是密文则跳过（幂等）。 */
    private fun migrateLegacy() {
        val p = appPrefs()
        // If reading all preferences fails, the result is treated as having no entries, so init
        // still completes.
        val all = runCatching { p.all }.getOrDefault(emptyMap())
        val legacy = all.entries.filter {
            val s = it.value as? String ?: return@filter false
            s.isNotEmpty() && !s.startsWith(PREFIX)
        }.map { it.key }
        if (legacy.isEmpty()) return
        val e = p.edit()
        for (k in legacy) {
            val plain = all[k] as? String ?: continue
            val sealed = seal(plain)
            // A value that cannot be sealed is removed rather than kept as plaintext. All changes
            // are applied in one edit.
            if (sealed.isNotEmpty()) e.putString(k, sealed) else e.remove(k)
        }
        e.apply()
    }

    /** 密钥掩码 */
    fun mask(secret: String): String = when {
        secret.isEmpty() -> ""
        // Secrets of 8 characters or fewer are fully hidden. Longer ones keep 5 leading and 4
        // trailing characters, so "abcdefghijkl" becomes "abcde-••••-ijkl".
        secret.length <= 8 -> "*".repeat(secret.length)
        else -> secret.substring(0, 5) + "-••••-" + secret.substring(secret.length - 4)
    }
}
