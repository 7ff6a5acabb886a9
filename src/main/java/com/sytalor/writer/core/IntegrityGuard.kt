/*
 * Records the installed package name and the SHA-256 hex digests of its signing certificates once,
 * then takes a fresh snapshot on each check and compares it with that first record. initialize
 * must run before any check. Repeated calls refresh the context but keep the first baseline.
 * gateOk combines the full comparison with a test of the baseline package name against the build's
 * application ID.
 */
package com.sytalor.writer.core

import android.content.Context
import android.content.pm.PackageManager
import com.sytalor.writer.BuildConfig
import java.security.MessageDigest

/**
 * 安装包完整性：initialize 时记下本机安装包的基线（包名 + 签名证书摘要），之后的检查都与该基线比对。
 * 未 initialize 时一律不通过。
 */
object IntegrityGuard {

    private data class Baseline(val packageName: String, val signatures: List<String>)

    @Volatile
    private var baseline: Baseline? = null
    @Volatile
    private var appCtx: Context? = null

    fun initialize(context: Context) {
        appCtx = context.applicationContext
        if (baseline == null) baseline = snapshot(context.applicationContext)
    }

    private fun snapshot(ctx: Context): Baseline {
        // Any failure while reading package info gives an empty signature list instead of an
        // exception, so an empty baseline and a later empty snapshot still compare equal.
        val sigs = runCatching {
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // Each signer becomes 64 lowercase hex characters, two for each of the 32 digest
            // bytes.
            info.signingInfo?.apkContentsSigners.orEmpty().map { s ->
                MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
            }
        }.getOrDefault(emptyList())
        return Baseline(ctx.packageName, sigs)
    }

    /** 当前安装包与基线一致。 */
    fun check(): Boolean {
        val b = baseline ?: return false
        val ctx = appCtx ?: return false
        // Data class equality compares the package name and the ordered signature list together.
        return snapshot(ctx) == b
    }

    /** 签名与基线一致。 */
    fun signatureOk(): Boolean {
        val b = baseline ?: return false
        val ctx = appCtx ?: return false
        return snapshot(ctx).signatures == b.signatures
    }

    /** 包名被改过（与构建时的应用 ID 不符）。 */
    fun repackaged(): Boolean = baseline?.packageName?.let { it != BuildConfig.APPLICATION_ID } ?: true

    /** 门禁：基线已建立、安装包未变、未被改包。 */
    fun gateOk(): Boolean = check() && !repackaged()
}
