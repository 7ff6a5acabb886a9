/*
 * Starts up app state: key storage steps run first, then settings, pricing and providers fill the
 * state flows, followed by cached models, account and import flags and the lists; ready is set
 * before any auto import.
 */
package com.sytalor.writer.core

import com.sytalor.writer.domain.Pricing
import com.sytalor.writer.impex.AutoImporter

/** AppState.init 的协程体：加载设置、服务商与缓存状态，条件满足时自动导入。 */
internal class AppStateInit() {
    suspend fun run() {
    try {
        Store.resealPlaintextKeys()
        Vault.finishMigration()
        val s = Settings.parse(Store.kvGet(Settings.KEY))
        AppState._settings.value = s
        AppState._pricing.value = Pricing.parse(Store.kvGet(Pricing.KEY))
        AppState._providers.value = Store.providers()
        // With no saved providers, a default one with an empty key list is stored, using the
        // models from the parsed settings, and the list is reloaded.
        if (AppState._providers.value.isEmpty()) {
            Store.upsertProvider(Provider(id = "deepseek", name = "DeepSeek 官方",
                baseUrl = "https://api.deepseek.com", kind = "deepseek", keys = listOf(),
                enabled = true, novelModel = s.novelModel, tavernModel = s.tavernModel))
            AppState._providers.value = Store.providers()
        }
        AppState.loadCachedModels()
        AppState._account.value = AccountState(AppState.maskAccount())
        AppState._importFolder.value = Store.kvGet("import_tree").orEmpty()
        AppState._autoImport.value = Store.kvGet("auto_import").orEmpty() == "1"
        AppState._activeChar.value = Store.kvGet("active_char").orEmpty()
        AppState.refreshSessions(); AppState.refreshUsage(); AppState.refreshMemories(); AppState.refreshAssets()
        AppState._ready.value = true
        // Auto import runs only when it is enabled and either all files exist or an import folder
        // is set.
        val needsPick = !AutoImporter.hasAllFiles() && AppState._importFolder.value.isBlank()
        if (AppState._autoImport.value && !needsPick) AppState.oneClickImport("auto", silent = true)
    } catch (e: Exception) { AppState.toast("初始化失败：" + (e.message ?: "")); AppState._ready.value = true }
    }
}
