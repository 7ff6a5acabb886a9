/*
 * Runs a device-bound license. Input is either a signed voucher, checked offline against a cached
 * public key, or a code that is swapped over an HTTPS POST for such a voucher. An accepted voucher
 * is stored in Vault, while the last-check time and the revoke and integrity flags live in private
 * SharedPreferences. isActive answers from local state alone: the integrity gate, the stored
 * flags, a re-verified stored voucher and the age of the last online check. verify is the suspend
 * counterpart. It queries the server by a hash of the code, then either stamps a new check time or
 * stores a revoke flag, and it falls back to the offline tolerance rules when the network fails.
 */
package com.sytalor.writer.core

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 卡密授权。
 *
 *  - 客户端凭卡密向服务端换取绑定本机设备 ID 的签名凭证，凭证可离线验签。
 *  - 需要联网核验的凭证距上次核验超过容忍期后，须回线上核对卡密是否被停用。
 *
 * 兑换接口：POST [baseUrl]/claim  body {"code":"卡密","deviceId":"设备ID"} → {"token":"凭证"}
 * 核验接口：GET [baseUrl]/activated/{fingerprint(code)}.json
 */
object License {

    // 离线容忍窗口：在校验间隔之外额外允许离线使用的时长。
    private const val OFFLINE_GRACE_MS = 7L * 24 * 3600 * 1000L
    // 校验间隔：距上次核验超过该时长即需重新核验。
    private const val CHECK_INTERVAL_MS = 24L * 3600 * 1000L
    // 无需联网核验的凭证的最长离线时长。
    private const val MAX_OFFLINE_MS = 90L * 24 * 3600 * 1000L
    // 旧版授权的宽限期。
    private const val LEGACY_GRACE_MS = 30L * 24 * 3600 * 1000L
    /**
     * Token, code and display expiry go to Vault; device ID, base URL, last-check time and the
     * revoked and integrity flags are SharedPreferences entries under PREF.
     */
    private const val K_TOKEN = "license_token"
    private const val K_CODE = "license_code"
    private const val K_EXPIRES = "license_expires_at"
    private const val K_DEVICE_ID = "device_id"
    private const val K_BASE_URL = "base_url"
    private const val K_LAST_CHECK = "license_last_check_ms"
    private const val K_REVOKED = "license_revoked"
    // 完整性校验失败标记，落盘后 isActive 一律拒绝。
    private const val K_INTEGRITY = "license_integrity_failed"
    const val DEFAULT_BASE_URL = "https://license-api.example"
    const val DEV_TEST_ENABLED = false
    const val DEV_TEST_CODE = "TEST-TEST-TEST-TEST-TEST"

    private const val PREF = "yc_license"
    private const val ENV_PREFIX = ""
    private const val KEYSTORE_ERROR = ""
    // 不绑定具体设备的凭证
    private const val UNBOUND = "*"

    /**
     * Built once when the object initialises; claim and isActive both refuse to proceed while this
     * is blank.
     */
    private val IDENTITY_MARK: String = CreatorIdentity.name() + "@" + CreatorIdentity.douyin()

    private val CODE_REGEX = Regex("")

    private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" // 32 字符，无易混淆

    /**
     * Uppercases, trims and removes plain spaces (not tabs or newlines). A bare 20-character input
     * is regrouped 4-4-4-4-4 with dashes, so "abcdefghjkmnpqrstuvw" becomes
     * "ABCD-EFGH-JKMN-PQRS-TUVW" and is returned without the regex check. Every other input must
     * match CODE_REGEX whole, or null is returned.
     */
    fun canonical(input: String): String? {
        val stripped = input.trim().uppercase(Locale.US).replace(" ", "")
        if (stripped.length == 20 && !stripped.contains('-')) {
            return listOf(stripped.substring(0, 4), stripped.substring(4, 8),
                stripped.substring(8, 12), stripped.substring(12, 16),
                stripped.substring(16, 20)).joinToString("-")
        }
        if (!CODE_REGEX.matches(stripped)) return null
        return stripped
    }

    // ── 凭证（自包含、设备绑定）的解码与验签 ─────────────────
    // 凭证布局：<4 字符前缀><base64url(payload JSON)>.<base64url(签名)>，签名覆盖 payload 段的 UTF-8。
    private const val LEGACY_TOKEN_PREFIX = ""
    private const val CLAIM_V = 2
    private const val PUB_SHARD_A = ""
    private const val PUB_SHARD_B = ""
    private const val PUB_SHARD_C = ""
    private val publicKeyRef = AtomicReference<PublicKey?>(null)
    /**
     * A cached key is returned at once; on a load failure the cache stays empty, so the next call
     * tries again.
     */
    private fun publicKeyOrNull(): PublicKey? {
        publicKeyRef.get()?.let { return it }
        // 加载失败返回 null，只有成功时才缓存。
        val pk = runCatching {
            val bytes = Base64.getDecoder().decode("")
            KeyFactory.getInstance("").generatePublic(X509EncodedKeySpec(bytes))
        }.getOrNull()
        if (pk != null) publicKeyRef.set(pk)
        return pk
    }

    /**
     * Any decode failure, such as an illegal character, yields null instead of throwing, so
     * callers can chain it with ?: return null.
     */
    private fun b64urlDecode(text: String): ByteArray? {
        return try {
            Base64.getUrlDecoder().decode(text.trim())
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Built only by parseVoucher after the signature is verified, so every instance comes from a
     * signed payload.
     */
    data class Claims(
        val code: String,       // 卡密规范形态
        val device: String,     // 凭证绑定的设备 ID
        val expiresAtMs: Long,  // 过期时刻
        val nonce: String,      // 随机数。"revoked" 是作者停用的信号
        val requiresOnline: Boolean, // true=需定期联网核验；false=可离线更久
    )

    /**
     * A prefix test only, with no signature check; claim uses it to choose between the voucher
     * path and the code path.
     */
    fun looksLikeVoucher(input: String): Boolean =
        input.trim().replace("\n", "").replace(" ", "").startsWith("")

    /** 把凭证串拆成 Claims 并验签。验签通过才返回。 */
    fun parseVoucher(input: String): Claims? {
        /**
         * Removes newlines, carriage returns and spaces so that a voucher pasted across several
         * lines still parses.
         */
        val token = input.trim().replace("\n", "").replace("\r", "").replace(" ", "")
        if (!token.startsWith("")) return null
        /**
         * Drops the fixed 4-character prefix; the rest must contain exactly one dot, and not at
         * index 0, or the token is rejected.
         */
        val body = token.drop(4)
        val dot = body.indexOf('.')
        if (dot <= 0 || dot != body.lastIndexOf('.')) return null
        val payloadB64 = body.substring(0, dot)
        val sigB64 = body.substring(dot + 1)
        val sigBytes = b64urlDecode(sigB64) ?: return null
        val pub = publicKeyOrNull() ?: return null
        /**
         * The signature covers the base64url payload text as UTF-8, not the decoded JSON, so the
         * payload is verified before it is decoded. Any exception from the provider counts as not
         * genuine.
         */
        val genuine = runCatching {
            val s = Signature.getInstance("")
            s.initVerify(pub)
            s.update(payloadB64.toByteArray(Charsets.UTF_8))
            s.verify(sigBytes)
        }.getOrDefault(false)
        if (!genuine) return null
        val payloadBytes = b64urlDecode(payloadB64) ?: return null
        val json = runCatching { JSONObject(String(payloadBytes, Charsets.UTF_8)) }.getOrNull() ?: return null
        /**
         * After the signature check the payload must still carry version CLAIM_V (2), a non-blank
         * code and device, and a positive expiry. requiresOnline is true only when its field is
         * exactly 1.
         */
        if (json.optInt("", 0) != CLAIM_V) return null
        val code = json.optString("", "").takeIf { it.isNotBlank() } ?: return null
        val device = json.optString("", "").takeIf { it.isNotBlank() } ?: return null
        val expMs = json.optLong("", 0L)
        if (expMs <= 0L) return null
        val nonce = json.optString("", "")
        val requiresOnline = json.optInt("", 0) == 1
        return Claims(code, device, expMs, nonce, requiresOnline)
    }

    /** 卡密指纹：sha256("claim:" + canonical(code)) 前 16 字节的十六进制。
     *  核验时按它查询服务端状态，不发送卡密明文。 */
    fun fingerprint(input: String): String? {
        // Returns null when canonical rejects the input. The hash is taken over the canonical
        // form, so "abcd..." and "ABCD-..." give the same fingerprint.
        val key = canonical(input) ?: return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(("claim:$key").toByteArray(Charsets.UTF_8))
        // Masking with 0xFF turns a signed byte into 0..255, and padStart keeps two digits (-1
        // gives "ff", 10 gives "0a"). Sixteen bytes give 32 hex characters.
        return digest.take(16).joinToString("") {
            (it.toInt() and 0xFF).toString(16).padStart(2, '0')
        }
    }

    /** 本设备唯一 ID：首次生成后持久化，换其它设备不相同。 */
    fun deviceId(ctx: Context? = null): String {
        // A missing or blank stored value triggers a new random UUID. apply() writes it
        // asynchronously, and later calls read the same value from the preferences.
        val sp = prefs(ctx)
        sp.getString(K_DEVICE_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val fresh = UUID.randomUUID().toString()
        sp.edit().putString(K_DEVICE_ID, fresh).apply()
        return fresh
    }

    /** 对外展示用的设备 ID。 */
    fun deviceIdForDisplay(ctx: Context? = null): String = deviceId(ctx)

    fun baseUrl(ctx: Context? = null): String {
        // 优先用已保存的地址，否则用默认地址。
        val saved = prefs(ctx).getString(K_BASE_URL, null)?.takeIf { it.isNotBlank() }
        // A saved non-blank URL wins over DEFAULT_BASE_URL; the result is trimmed before callers
        // append paths such as /claim.
        return (saved ?: DEFAULT_BASE_URL).trim().trimEnd(*charArrayOf())
    }

    /** 当前版本不允许修改兑换接口地址。 */
    fun baseUrlEditable(): Boolean = false

    /** 仅接受 https 地址；不可修改时返回提示，保存成功返回 null。 */
    fun configureBaseUrl(url: String, ctx: Context? = null): String? {
        val normalized = url.trim().trimEnd(*charArrayOf())
        // The https check runs before the editable check. Because baseUrlEditable returns false, a
        // valid URL gets the "not allowed" message.
        if (!normalized.startsWith("https://") || normalized.length <= 8) return ""
        if (!baseUrlEditable()) return "当前版本不允许修改服务端地址"
        // Removing the last-check time makes the next staleness check count from 0, so a stored
        // license is treated as long unchecked.
        prefs(ctx).edit().putString(K_BASE_URL, normalized).remove(K_LAST_CHECK).apply()
        return null
    }

    /** 兑换结果。Ok 携带自包含凭证 + 到期日 + 绑定的卡密。 */
    sealed class ClaimResult {
        /**
         * expiresAt is a display date from dateOf, not epoch milliseconds.
         */
        data class Ok(val token: String, val expiresAt: String, val code: String) : ClaimResult()
        data class Fail(val message: String) : ClaimResult()
    }

    /**
     * Maps server error codes to user text. An unknown non-blank code is shown as it is, and a
     * blank one falls back to text built from the HTTP status.
     */
    private fun messageOf(error: String, status: Int): String = when (error) {
        "CODE_NOT_FOUND" -> "兑换码不存在"
        "REVOKED" -> ""
        "DEVICE_MISMATCH" -> "该码已绑定其他设备，请联系作者重新登记"
        "INVALID_CODE" -> ""
        "SERVER_ERROR" -> "服务暂时不可用"
        "NEEDS_ONLINE" -> "需要联网才能激活，请联网后重试"
        else -> error.ifBlank { "" + status + "" }
    }

    // 按默认时区格式化为日期。
    private fun dateOf(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(ms))

    /**
     * error() throws IllegalStateException, so any call without a Context fails when AppState
     * holds none.
     */
    private fun appContext(): Context =
        AppState.appContextOrNull() ?: error("")

    private fun prefs(ctx: Context? = null): SharedPreferences {
        // Uses the caller's application context when one is given; otherwise it uses the AppState
        // context.
        val context = ctx?.applicationContext ?: appContext()
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
    }

    fun reset(ctx: Context? = null) {
        Vault.remove(K_TOKEN)
        Vault.remove(K_CODE)
        Vault.remove(K_EXPIRES)
        // 清授权项时一并清撤销/完整性标记，并清除上次核验时间。
        prefs(ctx).edit().putBoolean(K_REVOKED, false).putBoolean(K_INTEGRITY, false)
            .remove(K_LAST_CHECK).apply()
    }

    private fun grantLocal(ctx: Context?, token: String, claims: Claims): Boolean {
        // The && chain stops at the first Vault write that fails, and in that case the preferences
        // are left untouched.
        val ok = Vault.put(K_TOKEN, token) &&
            Vault.put(K_CODE, claims.code) &&
            Vault.put(K_EXPIRES, dateOf(claims.expiresAtMs))
        if (!ok) return false
        // A fresh grant clears the revoke and integrity flags and stamps the check time to now, so
        // the new voucher starts with a full offline window.
        prefs(ctx).edit()
            .putBoolean(K_REVOKED, false)
            .putLong(K_LAST_CHECK, System.currentTimeMillis())
            .putBoolean(K_INTEGRITY, false)
            .apply()
        return true
    }

    private fun activate(
        ctx: Context?, token: String, claims: Claims,
    ): ClaimResult {
        // Handles the offline voucher path in order: device binding ("*" accepts any device), then
        // expiry, then local storage.
        val deviceId = deviceId(ctx)
        if (!deviceMatches(claims.device, deviceId)) {
            return ClaimResult.Fail("该凭证绑定的是另一台设备（${claims.device}），请联系作者按本机设备号重新签发")
        }
        if (claims.expiresAtMs <= System.currentTimeMillis()) return ClaimResult.Fail("" + dateOf(claims.expiresAtMs) + "")
        if (!grantLocal(ctx, token, claims)) return ClaimResult.Fail("")
        return ClaimResult.Ok(token, dateOf(claims.expiresAtMs), claims.code)
    }

    /** 统一授权入口：输入（凭证或卡密）→ 验签/设备/过期校验 → 落盘本地授权。
     *  运行在 IO 线程（网络）。 */
    suspend fun claim(input: String, ctx: Context? = null): ClaimResult {
        return withContext(Dispatchers.IO) {
            // 完整性闸门未通过时不允许兑换。
            if (IDENTITY_MARK.isBlank() || !IntegrityGuard.gateOk()) {
                return@withContext ClaimResult.Fail("兑换暂不可用：安装包完整性校验未通过，请使用官方安装包")
            }
            // Runs on Dispatchers.IO, so callers may invoke it from the main thread inside a
            // coroutine.
            val trimmed = input.trim()
            if (looksLikeVoucher(trimmed)) {
                val claims = parseVoucher(trimmed) ?: return@withContext ClaimResult.Fail("激活凭证验签失败（内容被改动或不是作者签发）")
                return@withContext activate(ctx, trimmed, claims)
            }
            // Only input that canonical accepts is sent to the server.
            val code = canonical(trimmed) ?: return@withContext ClaimResult.Fail("")
            val useBase = baseUrl(ctx)
            if (useBase.isBlank()) return@withContext ClaimResult.Fail("作者尚未开放兑换服务，请向作者领取离线激活凭证")
            val deviceId = deviceId(ctx)
            try {
                // 8-second connect and read timeouts; the JSON body carries the canonical code and
                // this device's ID.
                val conn = (URL("$useBase/claim").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 8000
                    readTimeout = 8000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                conn.outputStream.use { os ->
                    os.write(JSONObject().put("code", code).put("deviceId", deviceId)
                        .toString().toByteArray(Charsets.UTF_8))
                }
                val status = conn.responseCode
                val body = runCatching {
                    // A 2xx reply is read from inputStream and anything else from errorStream,
                    // which may be null. A read failure becomes an empty body, so parsing decides
                    // the outcome.
                    val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                    stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                }.getOrDefault("")
                conn.disconnect()
                if (status in 200..299) {
                    val json = runCatching { JSONObject(body) }.getOrNull()
                        ?: return@withContext ClaimResult.Fail("服务端响应无法解析，激活未生效")
                    val errorField = json.optString("error", "")
                    // Even a 2xx reply fails when it carries an error field, before any token is
                    // looked at.
                    if (errorField.isNotBlank()) return@withContext ClaimResult.Fail(messageOf(errorField, status))
                    val token = json.optString("token", "")
                    // The returned token passes the same signature, device and expiry checks as a
                    // pasted voucher before it is stored.
                    val claims = parseVoucher(token) ?: return@withContext ClaimResult.Fail("")
                    if (!deviceMatches(claims.device, deviceId)) return@withContext ClaimResult.Fail("凭证绑定的设备号与本机不一致，请联系作者")
                    if (claims.expiresAtMs <= System.currentTimeMillis()) return@withContext ClaimResult.Fail("凭证已过期，请重新兑换")
                    if (!grantLocal(ctx, token, claims)) return@withContext ClaimResult.Fail("")
                    return@withContext ClaimResult.Ok(token, dateOf(claims.expiresAtMs), claims.code)
                }
                // For a non-2xx status the error code comes from the body when it parses, so a 403
                // with {"error":"REVOKED"} maps through messageOf.
                val errorCode = runCatching { JSONObject(body).optString("error", "") }.getOrDefault("")
                return@withContext ClaimResult.Fail(messageOf(errorCode, status))
            } catch (_: Exception) {
                // 网络错/超时 → 提示用户联网重试，或请作者下发离线激活凭证
                return@withContext ClaimResult.Fail("网络不可用，联网后重试或向作者领取离线激活凭证")
            }
        }
    }

    /**
     * A voucher bound to "*" matches every device; any other value must equal this device's ID
     * exactly.
     */
    private fun deviceMatches(claimed: String, current: String): Boolean =
        claimed == current || claimed == UNBOUND

    fun legacyPresent(ctx: Context? = null): Boolean {
        val token = Vault.get(K_TOKEN) ?: return false
        // True when the stored token has the legacy prefix and a non-blank code is saved; ctx is
        // not read.
        return token.startsWith(LEGACY_TOKEN_PREFIX) && !currentCode().isNullOrBlank()
    }

    private fun currentCode(): String? = Vault.get(K_CODE)?.takeIf { it.isNotBlank() }

    /**
     * A legacy license stays usable only within 30 days (2,592,000,000 ms) of the last check and
     * while neither flag is set. With no stored check time the gap is counted from 0, so it is
     * inactive.
     */
    private fun legacyActive(ctx: Context? = null): Boolean {
        if (!legacyPresent(ctx)) return false
        val sp = prefs(ctx)
        if (sp.getBoolean(K_REVOKED, false)) return false
        if (sp.getBoolean(K_INTEGRITY, false)) return false
        return System.currentTimeMillis() - sp.getLong(K_LAST_CHECK, 0L) <= LEGACY_GRACE_MS
    }

    fun needsLegacyUpdate(ctx: Context? = null): Boolean =
        legacyActive(ctx) && legacyPresent(ctx)

    /** 当前有效凭证的声明（未导入/验签失败/设备不符/过期 → null）。 */
    fun currentClaims(ctx: Context? = null): Claims? {
        // The stored token is re-verified on every call: signature, device binding and expiry.
        val token = Vault.get(K_TOKEN) ?: return null
        if (token.isBlank()) return null
        val claims = parseVoucher(token) ?: return null
        if (!deviceMatches(claims.device, deviceId(ctx))) return null
        if (claims.expiresAtMs <= System.currentTimeMillis()) return null
        return claims
    }

    /** 脱敏卡密，用于设置页回显。 */
    fun maskedCode(): String {
        // An empty string is returned when no code is stored. A code of five segments shows only
        // its first and last segments, and any other shape goes through Vault.mask.
        val code = currentCode() ?: return ""
        val seg = code.split(*charArrayOf())
        if (seg.size != 5) return Vault.mask(code)
        return seg.first() + "" + seg.last()
    }

    fun expiresAt(): String {
        // Prefers the expiry from a verified voucher and falls back to the stored display date,
        // even when the voucher no longer verifies.
        currentClaims()?.let { return dateOf(it.expiresAtMs) }
        return Vault.get(K_EXPIRES) ?: ""
    }

    /**
     * Synchronous and local only. The integrity gate, then the stored integrity flag, then the
     * revoked flag each veto before any voucher is examined.
     */
    fun isActive(ctx: Context? = null): Boolean {
        // 完整性闸门未通过即不放行（同 claim 的总闸）。
        if (IDENTITY_MARK.isBlank() || !IntegrityGuard.gateOk()) return false
        // 已落盘的完整性失败或撤销标记：直接拒绝。
        if (prefs(ctx).getBoolean(K_INTEGRITY, false)) return false
        if (prefs(ctx).getBoolean(K_REVOKED, false)) return false
        // A stale but valid voucher yields false rather than null, so the legacy check is
        // consulted only when no valid voucher exists.
        return currentClaims(ctx)?.let { !isStale(ctx, it) } ?: legacyActive(ctx)
    }

    // 距上次核验过久即视为过期，时限由安装包状态和凭证的 requiresOnline 决定。
    private fun isStale(ctx: Context?, claims: Claims): Boolean {
        // With no stored check time the gap equals the current epoch time, which exceeds every
        // limit below.
        val since = System.currentTimeMillis() - prefs(ctx).getLong(K_LAST_CHECK, 0L)
        // 安装包被改动时不论凭证类型都按校验间隔每日强核。
        if (IntegrityGuard.repackaged()) return since > CHECK_INTERVAL_MS
        // Vouchers that don't need online checks go stale after 90 days (7,776,000,000 ms).
        if (!claims.requiresOnline) return since > MAX_OFFLINE_MS
        // Online vouchers get 1 + 7 = 8 days (691,200,000 ms): last checked 5 days ago is still
        // fresh, 9 days ago is stale.
        return since > CHECK_INTERVAL_MS + OFFLINE_GRACE_MS
    }

    /** 距上次核验是否已超过校验间隔。 */
    fun needsRefresh(ctx: Context? = null): Boolean {
        val sp = prefs(ctx)
        // Uses only the 24-hour interval, with no grace; verify uses it to choose OFFLINE or
        // ACTIVE for legacy licenses.
        return System.currentTimeMillis() - sp.getLong(K_LAST_CHECK, 0L) > CHECK_INTERVAL_MS
    }

    /** 异步核验（联网查该卡密的服务端状态）的结果。
     *  ACTIVE=可用  OFFLINE=联网失败且超出容忍期或已过期  REVOKED=作者停用（已落盘撤销标记）  INACTIVE=未授权。 */
    enum class VerifyState { NOT_CONFIGURED, ACTIVE, INACTIVE, REVOKED, OFFLINE }

    // 旧版授权：用保存的卡密向服务端换取新凭证，成功后落盘。
    private fun exchangeLegacy(ctx: Context?): Claims? {
        // Resends the saved code flagged as legacyToken with 6-second timeouts. Any failure,
        // including a network exception, returns null and leaves the stored legacy state
        // unchanged.
        val code = currentCode() ?: return null
        val useBase = baseUrl(ctx)
        if (useBase.isBlank()) return null
        val deviceId = deviceId(ctx)
        return try {
            val conn = (URL("$useBase/claim").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 6000
                readTimeout = 6000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            conn.outputStream.use { os ->
                os.write(JSONObject().put("code", code).put("deviceId", deviceId)
                    .put("legacyToken", true).toString().toByteArray(Charsets.UTF_8))
            }
            val status = conn.responseCode
            val body = runCatching {
                val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            }.getOrDefault("")
            conn.disconnect()
            if (status in 200..299) {
                val tok = runCatching { JSONObject(body).optString("token", "") }.getOrDefault("")
                val claims = parseVoucher(tok) ?: return null
                // Accepts only an exact device match and an unexpired voucher before storing it
                // with grantLocal.
                if (claims.device == deviceId && claims.expiresAtMs > System.currentTimeMillis()) {
                    if (!grantLocal(ctx, tok, claims)) return null
                    return claims
                }
            }
            null
        } catch (_: Exception) {
            null
        }
    }

    suspend fun verify(ctx: Context? = null): VerifyState = withContext(Dispatchers.IO) {
        // 闸门未通过：落盘完整性失败标记并判未激活。
        if (!IntegrityGuard.gateOk()) { markIntegrityFailed(ctx); return@withContext VerifyState.INACTIVE }
        // Without a valid voucher a legacy license is first exchanged. If that fails it stays
        // ACTIVE for 24 hours after its last check and is OFFLINE after that; with no legacy
        // license the result is INACTIVE.
        val claims = currentClaims(ctx)
            ?: return@withContext if (!legacyActive(ctx)) VerifyState.INACTIVE
            else exchangeLegacy(ctx)?.let { VerifyState.ACTIVE }
                ?: if (needsRefresh(ctx)) VerifyState.OFFLINE else VerifyState.ACTIVE
        val useBase = baseUrl(ctx)
        // A blank base URL or an unusable code skips the online check and reports ACTIVE without
        // stamping a new check time.
        if (useBase.isBlank()) return@withContext VerifyState.ACTIVE // 未开放兑换时不打断离线使用
        val fp = fingerprint(claims.code) ?: return@withContext VerifyState.ACTIVE

        try {
            // The code itself is never sent, only its fingerprint in the path, with 12-second
            // timeouts.
            val conn = (URL("$useBase/activated/$fp.json").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 12000
                readTimeout = 12000
                setRequestProperty("Accept", "application/json")
            }
            val status = conn.responseCode
            // A non-2xx status, unparseable JSON and an exception all fall back to
            // offlineOrActive, so the tolerance window decides.
            if (status !in 200..299) {
                conn.disconnect()
                return@withContext offlineOrActive(ctx, claims)
            }
            val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            conn.disconnect()
            val json = runCatching { JSONObject(body) }.getOrNull()
                ?: return@withContext offlineOrActive(ctx, claims)
            // 状态凭证须经公钥验签且卡密一致才采信。
            val statusToken = json.optString("statusToken", "")
            // A status token counts only if it verifies and names the same code; a missing status
            // token counts as a successful check.
            if (statusToken.isNotBlank()) {
                val statusClaims = parseVoucher(statusToken) ?: return@withContext offlineOrActive(ctx, claims)
                if (statusClaims.code != claims.code) return@withContext offlineOrActive(ctx, claims)
                // Storing the revoked flag makes isActive refuse until reset or a new grant clears
                // it.
                if (statusClaims.nonce == "revoked") {
                    prefs(ctx).edit().putBoolean(K_REVOKED, true).apply()
                    return@withContext VerifyState.REVOKED
                }
            }
            // A successful check clears any revoked flag and restarts the staleness window from
            // now.
            prefs(ctx).edit().putBoolean(K_REVOKED, false)
                .putLong(K_LAST_CHECK, System.currentTimeMillis()).apply()
            VerifyState.ACTIVE
        } catch (_: Exception) {
            // 网络异常 → 联网核验失败，按容忍期处理。
            offlineOrActive(ctx, claims)
        }
    }

    /**
     * Expiry is checked first: an expired voucher is OFFLINE even when its last check is recent.
     */
    private fun offlineOrActive(ctx: Context?, claims: Claims): VerifyState {
        // 已过期的凭证不再按容忍期放行。
        if (claims.expiresAtMs <= System.currentTimeMillis()) return VerifyState.OFFLINE
        return if (isStale(ctx, claims)) VerifyState.OFFLINE else VerifyState.ACTIVE
    }

    /** 标记“完整性校验未通过”。isActive 据此拒绝。 */
    internal fun markIntegrityFailed(ctx: Context? = null) {
        // The flag persists across restarts; reset and grantLocal are the methods that clear it.
        prefs(ctx).edit().putBoolean(K_INTEGRITY, true).apply()
    }
}
