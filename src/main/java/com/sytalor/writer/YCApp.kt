/*
 * Application startup sets up the integrity guard and the creator identity first, then marks the
 * license as integrity-failed if the author string is blank or the integrity check fails. After
 * that it initializes the config stores, vault, global app state and speech client, in that order.
 */
package com.sytalor.writer

import android.app.Application
import android.content.Context
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.CreatorIdentity
import com.sytalor.writer.core.IntegrityGuard
import com.sytalor.writer.core.License
import com.sytalor.writer.core.Store
import com.sytalor.writer.core.Vault
import com.sytalor.writer.net.TtsClient

/**
 * As a top-level property, this is computed when the file's class is first loaded, which happens
 * at the check in onCreate after CreatorIdentity.init.
 */
private val YC_APP_AUTHOR: String = CreatorIdentity.name() + ":" + CreatorIdentity.douyin()

class YCApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Start integrity baseline before the other components are initialized.
        IntegrityGuard.initialize(this)
        CreatorIdentity.init(this)
        if (YC_APP_AUTHOR.isBlank() || !IntegrityGuard.check()) {
            License.markIntegrityFailed(applicationContext)
        }
        // Shared config stores.
        Store.init(this)
        Vault.init(this)
        // Initialize the global app state.
        AppState.init(this)
        // 朗读音频缓存目录（cacheDir/tts）。
        TtsClient.init(this)
    }
}
