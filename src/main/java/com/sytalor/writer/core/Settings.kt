/*
 * Settings keeps the app's preferences as one immutable value whose constructor defaults are the
 * starting state. toJson writes every property into a flat JSON object under its own name, and
 * parse reads that same shape back. parse also tidies a few values on the way in: it clamps
 * recallDays, collapses recallScope to two allowed strings, floors recallMaxBackups and passes
 * fontFamily through FontCatalog.normalizeKey. Values stored by toJson therefore only get those
 * limits applied the next time they are parsed.
 */
package com.sytalor.writer.core

import org.json.JSONObject

/**
 * App settings, persisted as JSON.
 */
data class Settings(
    val onboarded: Boolean = false,
    val defaultMode: String = "novel",
    val novelModel: String = "deepseek-chat",
    val tavernModel: String = "deepseek-reasoner",
    val providerId: String = "deepseek",
    val monthlyBudget: Double = 0.0,
    val autoMemory: Boolean = true,
    val cotTranslate: Boolean = true,
    val cotLang: String = "中文",
    val streamUsage: Boolean = true,
    val fontScale: Float = 1.0f,
    val fontFamily: String = "system",
    val appearance: String = "dark",
    val showOfficialVersion: Boolean = true,
    val historyTurns: Int = 24,
    val temperature: Double = 1.0,
    val ttsBaseUrl: String = "https://api.xiaomimimo.com/v1", // MiMo TTS endpoint
    val ttsModel: String = "mimo-tts",         // MiMo TTS model name
    val ttsVoice: String = "stella",           // MiMo voice
    val ttsApiKey: String = "",
    val autoRead: Boolean = false,
    val recallDays: Int = 3,                   // clamped to 3..5 at parse time
    val recallScope: String = "recent9",       // "recent9" | "all"
    val recallMaxBackups: Int = 45,            // at least 1 at parse time
    val version: Int = 1,
    val licenseBaseUrl: String = "",
    val devLicenseEnabled: Boolean = false,
) {
    /**
     * Values are written as they are, with no clamping, so a recallDays of 7 set in code is saved
     * as 7 and only comes back as 5 after parse.
     */
    fun toJson(): String = JSONObject().apply {
        put("onboarded", onboarded); put("defaultMode", defaultMode)
        put("novelModel", novelModel); put("tavernModel", tavernModel)
        put("providerId", providerId); put("monthlyBudget", monthlyBudget)
        put("autoMemory", autoMemory); put("cotTranslate", cotTranslate)
        put("cotLang", cotLang); put("streamUsage", streamUsage)
        // fontScale is read back with optDouble and then narrowed to Float, so it returns as the
        // same Float type.
        put("fontScale", fontScale); put("fontFamily", fontFamily)
        put("appearance", appearance); put("showOfficialVersion", showOfficialVersion)
        put("historyTurns", historyTurns); put("temperature", temperature)
        put("ttsBaseUrl", ttsBaseUrl); put("ttsModel", ttsModel); put("ttsVoice", ttsVoice)
        put("ttsApiKey", ttsApiKey); put("autoRead", autoRead)
        put("recallDays", recallDays); put("recallScope", recallScope); put("recallMaxBackups", recallMaxBackups)
        put("version", version)
        put("licenseBaseUrl", licenseBaseUrl); put("devLicenseEnabled", devLicenseEnabled)
    }.toString()

    companion object {
        const val KEY = "settings"

        // Null, blank or malformed input yields the defaults.
        fun parse(raw: String?): Settings {
            // isNullOrBlank covers null, the empty string and whitespace alone, and each of them
            // returns a fresh default instance.
            if (raw.isNullOrBlank()) return Settings()
            // The opt getters return their fallback when a key is missing or has the wrong type,
            // so one bad field only resets that field. Only an exception thrown here, such as from
            // unparseable text or from normalizeKey, resets everything to defaults.
            return try {
                // This throws unless raw is a JSON object, so input like an array or plain text
                // goes to the catch.
                val o = JSONObject(raw)
                // Each fallback repeats the matching constructor default, so changing a default
                // means changing it in both places. For example, recallDays 9 becomes 5 and 0
                // becomes 3. recallScope "ALL" becomes "recent9" because the check is an exact
                // match. recallMaxBackups -2 becomes 1.
                Settings(
                    onboarded = o.optBoolean("onboarded", false),
                    defaultMode = o.optString("defaultMode", "novel"),
                    novelModel = o.optString("novelModel", "deepseek-chat"),
                    tavernModel = o.optString("tavernModel", "deepseek-reasoner"),
                    providerId = o.optString("providerId", "deepseek"),
                    monthlyBudget = o.optDouble("monthlyBudget", 0.0),
                    autoMemory = o.optBoolean("autoMemory", true),
                    cotTranslate = o.optBoolean("cotTranslate", true),
                    cotLang = o.optString("cotLang", "中文"),
                    streamUsage = o.optBoolean("streamUsage", true),
                    fontScale = o.optDouble("fontScale", 1.0).toFloat(),
                    fontFamily = FontCatalog.normalizeKey(o.optString("fontFamily", "system")),
                    appearance = o.optString("appearance", "dark"),
                    showOfficialVersion = o.optBoolean("showOfficialVersion", true),
                    historyTurns = o.optInt("historyTurns", 24),
                    temperature = o.optDouble("temperature", 1.0),
                    ttsBaseUrl = o.optString("ttsBaseUrl", "https://api.xiaomimimo.com/v1"),
                    ttsModel = o.optString("ttsModel", "mimo-tts"),
                    ttsVoice = o.optString("ttsVoice", "stella"),
                    ttsApiKey = o.optString("ttsApiKey", ""),
                    autoRead = o.optBoolean("autoRead", false),
                    recallDays = o.optInt("recallDays", 3).coerceIn(3, 5),
                    recallScope = if (o.optString("recallScope", "recent9") == "all") "all" else "recent9",
                    recallMaxBackups = o.optInt("recallMaxBackups", 45).coerceAtLeast(1),
                    version = o.optInt("version", 1),
                    licenseBaseUrl = o.optString("licenseBaseUrl", ""),
                    devLicenseEnabled = o.optBoolean("devLicenseEnabled", false),
                )
            } catch (e: Exception) { Settings() }
        }
    }
}
