/*
 * AppState is one app-wide object that holds every piece of UI-visible state as an internal
 * MutableStateFlow paired with a public read-only StateFlow. Most public methods do quick checks
 * on the caller's thread, update a flow at once where the UI needs it, and then launch the real
 * work on `scope`, usually by calling a package-level function of the same name. A chat turn runs
 * from send, which checks the session, the running stream, the credential and the gate, to
 * startStream, which builds the request and keeps the coroutine in streamJob, and then to
 * finishStream. finishStream stores the reply, logs usage, refreshes lists and may trigger a
 * budget warning, memory extraction and translation. init must run first, because appCtx gates the
 * licence check, imports and exports.
 */
package com.sytalor.writer.core

import android.content.Context
import android.net.Uri
import com.sytalor.writer.domain.ModeEngine
import com.sytalor.writer.domain.PersonaEngine
import com.sytalor.writer.domain.Pricing
import com.sytalor.writer.domain.Prompts
import com.sytalor.writer.impex.AutoImporter
import com.sytalor.writer.net.Api
import com.sytalor.writer.net.ApiMsg
import com.sytalor.writer.net.TokenUsage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

// AppState：全局状态单例，UI 通过 StateFlow 读取。
object AppState {

    // 译文占位
    const val TRANSLATING = "__TRANSLATING__"

    // ── 启动 / 生命周期 ─────────────────────────
    private val supervisor = SupervisorJob()
    /**
     * Main.immediate runs a launched block at once, up to its first suspension, when the caller is
     * already on the main thread. SupervisorJob keeps one failed child from cancelling the other
     * launched jobs.
     */
    val scope = CoroutineScope(supervisor + Dispatchers.Main.immediate)

    // 助手回复入库后的回调（可为空）。
    var onAssistantReady: ((Msg) -> Unit)? = null

    // ── 数据（StateFlow）─────────────────────────
    internal val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready.asStateFlow()
    internal val _sessions = MutableStateFlow<List<Session>>(emptyList())
    val sessions: StateFlow<List<Session>> = _sessions.asStateFlow()
    /**
     * This is the open session, or null when none is open; send, switchMode, setSessionModel and
     * regenerate do nothing without it.
     */
    internal val _current = MutableStateFlow<Session?>(null)
    val current: StateFlow<Session?> = _current.asStateFlow()
    /**
     * This is the on-screen message list of the current session in sort order; nextSort and
     * canRecall both read its positions.
     */
    internal val _messages = MutableStateFlow<List<Msg>>(emptyList())
    val messages: StateFlow<List<Msg>> = _messages.asStateFlow()
    /**
     * While running is true, send, regenerate and canRecall refuse to act for the session named in
     * sessionId; startedAt feeds the reasoning time in finishStream.
     */
    internal val _stream = MutableStateFlow(StreamState())
    val stream: StateFlow<StreamState> = _stream.asStateFlow()
    internal val _settings = MutableStateFlow(Settings())
    val settings: StateFlow<Settings> = _settings.asStateFlow()
    internal val _providers = MutableStateFlow<List<Provider>>(emptyList())
    val providers: StateFlow<List<Provider>> = _providers.asStateFlow()
    internal val _usage = MutableStateFlow<List<UsageRow>>(emptyList())
    val usage: StateFlow<List<UsageRow>> = _usage.asStateFlow()
    internal val _memGlobal = MutableStateFlow<List<Memory>>(emptyList())
    val memGlobal: StateFlow<List<Memory>> = _memGlobal.asStateFlow()
    internal val _memSession = MutableStateFlow<List<Memory>>(emptyList())
    val memSession: StateFlow<List<Memory>> = _memSession.asStateFlow()
    internal val _characters = MutableStateFlow<List<CharacterCard>>(emptyList())
    val characters: StateFlow<List<CharacterCard>> = _characters.asStateFlow()
    /**
     * This holds a character id; an empty or unknown id makes activeCharacter fall back to the
     * first card.
     */
    internal val _activeChar = MutableStateFlow("")
    val activeChar: StateFlow<String> = _activeChar.asStateFlow()
    internal val _remoteModels = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val remoteModels: StateFlow<Map<String, List<String>>> = _remoteModels.asStateFlow()
    // 深度思考译文缓存（消息 id → 译文）。
    internal val _translations = MutableStateFlow<Map<String, String>>(emptyMap())
    val translations: StateFlow<Map<String, String>> = _translations.asStateFlow()

    internal val _importFolder = MutableStateFlow("")       // SAF 授权的自动扫描目录
    val importFolder: StateFlow<String> = _importFolder.asStateFlow()
    internal val _autoImport = MutableStateFlow(false)      // 打开 App 自动扫描导入
    val autoImport: StateFlow<Boolean> = _autoImport.asStateFlow()
    internal val _worlds = MutableStateFlow<List<WorldBook>>(emptyList())
    val worlds: StateFlow<List<WorldBook>> = _worlds.asStateFlow()
    internal val _entries = MutableStateFlow<List<WorldEntry>>(emptyList())
    val entries: StateFlow<List<WorldEntry>> = _entries.asStateFlow()
    /**
     * The map starts from Pricing.defaults, and updatePricing replaces one model's entry at a
     * time.
     */
    internal val _pricing = MutableStateFlow<Map<String, Price>>(Pricing.defaults)
    val pricing: StateFlow<Map<String, Price>> = _pricing.asStateFlow()

    internal val _account = MutableStateFlow(AccountState())
    val account: StateFlow<AccountState> = _account.asStateFlow()
    /**
     * The banner holds only one message, so each toast overwrites the one before it.
     */
    internal val _banner = MutableStateFlow<String?>(null)
    val banner: StateFlow<String?> = _banner.asStateFlow()
    internal val _importProgress = MutableStateFlow<ImportProgress?>(null)
    val importProgress: StateFlow<ImportProgress?> = _importProgress.asStateFlow()
    internal val _lastExport = MutableStateFlow<String?>(null)
    val lastExport: StateFlow<String?> = _lastExport.asStateFlow()

    /**
     * This is the coroutine of the running stream; stopStream cancels it and clears it, and
     * startChat keeps a copy so it can wait for it.
     */
    private var streamJob: Job? = null
    private var budgetWarned = false              // 本进程已提醒本月预算，防刷屏
    /**
     * The counts live only in memory, so they start again from zero in each new process.
     */
    private var memoryCounter = HashMap<String, Int>()   // 自动记忆：每会话已完成的回复轮数

    // App Context（给 SAF / 文件解析用）
    private var appCtx: Context? = null
    /**
     * This returns null until init has run.
     */
    fun appContextOrNull(): Context? = appCtx

    // ── 启动 ─────────────────────────────────────
    fun init(context: Context) {
        // The guard turns repeated init calls into no-ops. Store and Vault are set up before the
        // launch, so AppStateInit starts after both are ready.
        if (appCtx != null) return
        appCtx = context.applicationContext
        Store.init(context)
        Vault.init(context)
        scope.launch { AppStateInit().run() }
    }

    // 已保存账号凭证的掩码，没有则为空串
    internal fun maskAccount(): String {
        // A missing token is treated the same as a blank one, and both yield an empty string.
        val token = Vault.get("account_token") ?: ""
        return if (token.isNotBlank()) Vault.mask(token) else ""
    }

    // ── 会话管理 ─────────────────────────────────

    fun refreshSessions() {
        // The fully qualified name picks the package-level function. A bare call would resolve to
        // this member and call itself again, and the same holds for the wrappers below.
        scope.launch { com.sytalor.writer.core.refreshSessions() }
    }

    fun refreshUsage() {
        scope.launch { com.sytalor.writer.core.refreshUsage() }
    }

    fun refreshMemories() {
        scope.launch { com.sytalor.writer.core.refreshMemories() }
    }

    fun refreshAssets() {
        scope.launch { com.sytalor.writer.core.refreshAssets() }
    }

    /**
     * This builds a session the same way startChat does, but it writes it through
     * Store.upsertSession before returning it instead of leaving that to a coroutine.
     */
    private suspend fun createSessionNow(mode: String): Session {
        val st = _settings.value
        val model = if (mode == "tavern") st.tavernModel else st.novelModel
        val s = Session(
            Ids.new("s"),
            if (mode == "tavern") "新的角色对话" else "新的对话",
            mode, model, st.providerId,
            Ids.now(), Ids.now(), "local"
        )
        Store.upsertSession(s)
        return s
    }

    fun startChat(mode: String, text: String, extra: String = ""): String {
        // The job is captured before stopStream sets streamJob to null. This lets the launched
        // coroutine wait until the cancelled stream has saved its partial reply; when nothing was
        // running, join returns at once.
        val stopping = streamJob
        if (_stream.value.running) stopStream()
        val st = _settings.value
        val session = Session(
            Ids.new("s"),
            if (mode == "tavern") "新的角色对话" else "新的对话",
            mode, if (mode == "tavern") st.tavernModel else st.novelModel, st.providerId,
            Ids.now(), Ids.now(), "local"
        )
        // These three flows are set synchronously, so the UI shows the new, empty session before
        // the coroutine runs.
        _current.value = session
        _messages.value = emptyList()    // 先清掉上一会话的消息
        _memSession.value = emptyList()  // 会话级记忆只属当前会话
        // send reads _current, which was already set above, so the text goes to the new session.
        // It waits for the stopped stream to save its part, as send refuses while one runs.
        scope.launch { stopping?.join(); startChatCoroutine(session, mode, text, extra) }
        // 会话在后台落库，id 当场返回供导航使用
        return session.id
    }

    /**
     * This passes empty text and extra, so only the session is started.
     */
    fun newSession(mode: String = _settings.value.defaultMode) {
        startChat(mode, "", "")
    }

    fun openSession(id: String) {
        // Stopping here means finishStream later finds a different current session, so it reads
        // that session's history from Store.
        if (_stream.value.running) stopStream()
        scope.launch { com.sytalor.writer.core.openSession(id) }
    }

    fun closeSession() {
        if (_stream.value.running) stopStream()
        _current.value = null
        _messages.value = emptyList()
    }

    fun renameSession(id: String, title: String) {
        scope.launch { com.sytalor.writer.core.renameSession(id, title) }
    }

    fun deleteSession(id: String) {
        scope.launch {
            // The stored session is deleted first, then closeSession stops any stream and clears
            // the screen if it was open, and then the list is reloaded.
            Store.deleteSession(id)
            if (_current.value?.id == id) closeSession()
            refreshSessions()
        }
    }

    fun pinSession(id: String, pinned: Boolean) {
        scope.launch { com.sytalor.writer.core.pinSession(id, pinned) }
    }

    fun switchMode(mode: String) {
        // The session is captured at call time, and the call is ignored when none is open.
        val s = _current.value ?: return
        scope.launch { switchModeCoroutine(mode, s) }
    }

    fun setSessionModel(model: String) {
        val s = _current.value ?: return
        // The updated copy is saved before _current changes, so the on-screen session matches what
        // was stored.
        scope.launch {
            val updated = s.copy(model = model)
            Store.upsertSession(updated)
            _current.value = updated
            refreshSessions()
        }
    }

    // ── 设置 ─────────────────────────────────────
    fun updateSettings(block: (Settings) -> Settings) {
        // The block receives the current settings. The new value is published synchronously, so a
        // read right after sees it, and the same snapshot is saved in the background.
        val s = block(_settings.value)
        _settings.value = s
        scope.launch { Store.saveSettings(s) }
    }

    // ── 撤回（recall）────────────────────────────
    // 可撤回：未撤回过、不在生成中、在时限内；范围不是 all 时只限当前会话最近 9 条。
    fun canRecall(msg: Msg): Boolean {
        // Messages whose content equals this marker text are already recalled, so they cannot be
        // recalled again.
        if (msg.content == "该消息已撤回") return false
        val s = _stream.value
        if (s.running && s.sessionId == msg.sessionId) return false
        val st = _settings.value
        val ageMs = System.currentTimeMillis() - msg.createdAt
        // The days are turned into milliseconds, and the Long literal keeps the product in Long.
        // With recallDays = 1, a message that is 25 hours old has ageMs 90,000,000, which is more
        // than 86,400,000, so the result is false.
        if (ageMs > st.recallDays * 86_400_000L) return false
        if (st.recallScope == "all") return true
        // A blank sessionId falls back to the open session, and the result is false when no
        // session is open.
        val sid = msg.sessionId.ifBlank { _current.value?.id ?: return false }
        if (sid != _current.value?.id) return false
        val idx = _messages.value.indexOfFirst { it.id == msg.id }
        // The message must be among the last 9 in the list: with 20 messages, 20 - 9 = 11, so only
        // indices 11 to 19 pass, and an id not found gives -1 and fails.
        return idx >= 0 && idx >= _messages.value.size - 9
    }

    // 该会话里有撤回备份的消息 id 集合。
    suspend fun recallBackupIds(sessionId: String): Set<String> = Store.recallBackupIds(sessionId)
    // 这条消息有没有可复原的备份（查库）。
    suspend fun hasRecallBackup(msgId: String): Boolean = Store.recallBackup(msgId) != null

    // 撤回消息（保留备份以便复原）。
    fun recallMsg(msg: Msg) {
        scope.launch { com.sytalor.writer.core.recallMsg(msg) }
    }

    // 从备份还原被撤回的消息。
    fun restoreFromBackup(msgId: String) {
        scope.launch { com.sytalor.writer.core.restoreFromBackup(msgId) }
    }

    // ── 计价 ─────────────────────────────────────
    fun updatePricing(model: String, p: Price) {
        // A new map is built, so the flow gets a new value; a price equal to the stored one
        // compares equal and emits nothing.
        val map = _pricing.value.toMutableMap().apply { put(model, p) }
        _pricing.value = map
        scope.launch { Store.savePricing(map) }
    }

    // ── Provider ─────────────────────────────────
    fun saveProvider(p: Provider) {
        scope.launch { com.sytalor.writer.core.saveProvider(p) }
    }

    fun deleteProvider(id: String) {
        scope.launch { com.sytalor.writer.core.deleteProvider(id) }
    }

    /**
     * A providerId that matches no provider falls back to the first provider in the list, so the
     * result is null only when the list is empty.
     */
    fun provider(): Provider? {
        val s = _settings.value
        return _providers.value.firstOrNull { it.id == s.providerId }
            ?: _providers.value.firstOrNull()
    }

    /**
     * A null session uses the novel model. A blank model on a session falls back to the default
     * for that session's mode.
     */
    fun modelFor(session: Session?): String {
        if (session == null) return _settings.value.novelModel
        return session.model.ifBlank {
            if (session.mode == "tavern") _settings.value.tavernModel else _settings.value.novelModel
        }
    }

    fun hasCredential(): Boolean {
        val p = provider() ?: return false
        // A stored account token counts only when at least one provider exists.
        return p.keys.any { it.isNotBlank() } || !Vault.get("account_token").isNullOrBlank()
    }

    // ── 账号额度 ─────────────────────────────────
    fun setAccountToken(token: String) {
        // The raw token goes only to Vault; the state keeps just its mask.
        Vault.put("account_token", token)
        _account.value = _account.value.copy(tokenMasked = Vault.mask(token))
    }

    fun clearAccountToken() {
        Vault.remove("account_token")
        // This resets the whole account state, not only the mask.
        _account.value = AccountState()
    }

    fun refreshBalance() {
        val p = provider()
        // The first non-blank provider key wins, and the stored account token is used only when
        // there is none. On failure, busy is reset and the error is shown through describe.
        val key = p?.keys?.firstOrNull { it.isNotBlank() } ?: Vault.get("account_token")
        if (p == null || key.isNullOrBlank()) {
            toast("还没有可用的凭证")
            return
        }
        scope.launch {
            try {
                com.sytalor.writer.core.refreshBalance(p, key)
            } catch (e: Exception) {
                _account.value = _account.value.copy(busy = false)
                toast(describe(e))
            }
        }
    }

    suspend fun testKey(baseUrl: String, key: String): Result<List<String>> =
        Api.testKey(baseUrl, key)

    fun fetchModels(providerId: String) {
        scope.launch { AppStateFetchModels(providerId).run() }
    }

    fun loadCachedModels() {
        scope.launch { com.sytalor.writer.core.loadCachedModels() }
    }

    // ── 对话流 ───────────────────────────────────
    private fun generationBlockReason(): String? {
        // Before init this returns null, so nothing is blocked. After init, the signature check
        // comes first, then the gate and the licence; the returned text is shown as the toast.
        val ctx = appCtx ?: return null
        if (!IntegrityGuard.signatureOk()) return "请使用官方安装包：当前安装包签名与官方不一致，已停止生成"
        if (!IntegrityGuard.gateOk() || !License.isActive(ctx)) return "授权校验未通过，请到「设置 → 兑换码」重新兑换"
        return null
    }

    fun send(text: String, extraSystem: String = "") {
        val session = _current.value ?: run {
            toast("先新建一个作品或角色对话")
            return
        }
        if (text.isBlank()) return
        if (_stream.value.running) {
            toast("正在生成，先停一下")
            return
        }
        val p = provider()
        // The key comes from the first non-blank provider key, or else the account token.
        val key = p?.keys?.firstOrNull { it.isNotBlank() } ?: Vault.get("account_token")
        if (p == null || key.isNullOrBlank()) {
            toast("未配置 API Key：设置 → 模型与密钥 → 添加 Key 后即可对话")
            return
        }
        if (!p.enabled) { toast("当前通道已停用"); return }
        generationBlockReason()?.let { toast(it); return }

        // The user message is built on the caller's thread, with a sortIndex one past the last
        // message on screen.
        val userMsg = Msg(
            Ids.new("m"), session.id, "user", text.trim(),
            createdAt = Ids.now(), sortIndex = nextSort()
        )
        val model = modelFor(session)
        // The history snapshot is taken now, before the launched coroutine runs.
        val history = _messages.value
        scope.launch { send(userMsg, session, history, text, p, key, model, extraSystem) }
    }

    /**
     * Sort order follows the given list (the in-memory one by default): 0 for an empty session,
     * otherwise one more than the last message.
     */
    private fun nextSort(list: List<Msg> = _messages.value): Long = list.lastOrNull()?.let { it.sortIndex + 1 } ?: 0

    /**
     * startStream rechecks the gate and then builds the request from the mode, memories, character
     * card, world entries, settings and stored switches. It marks the stream as running and keeps
     * the launched coroutine in streamJob.
     */
    internal suspend fun startStream(
        s: Session, p: Provider, key: String, model: String, history: List<Msg>, extraSystem: String
    ) {
        // 起流前再校验一次授权
        generationBlockReason()?.let {
            // A blocked start resets the stream state, so nothing stays marked as running.
            toast(it)
            _stream.value = StreamState()
            return
        }
        val memG = _memGlobal.value
        val memS = _memSession.value
        // runCatching means a failed read counts as thinking "off" and web search off.
        val thinking = runCatching { Store.kvGet("thinking_effort") }.getOrNull() ?: "off"
        val webSearch = runCatching { Store.kvGet("web_search") }.getOrNull() == "1"
        // 按模式、角色卡、世界书与设置装配请求消息。
        val ch = if (s.mode == "tavern") activeCharacter() else null
        val wbEntries = if (s.mode == "tavern") _entries.value else emptyList()
        // Any mode not listed maps to "real".
        val personaMode = when (s.mode) {
            "tavern" -> "tavern"
            "diary" -> "diary"
            "novel" -> "novel"
            else -> "real"
        }
        // A failure while building the persona leaves it as an empty string instead of stopping
        // the request.
        val persona = runCatching {
            PersonaEngine.buildPrompt(personaMode, ch?.name ?: s.title, "你")
        }.getOrDefault("")
        val apiMessages = ModeEngine.build(
            s, history, memG, memS, ch, wbEntries, _settings.value, extraSystem, webSearch, persona
        )
        // The stream is marked as running before the launch, so send, regenerate and canRecall
        // refuse at once.
        _stream.value = StreamState(true, s.id, model = model, startedAt = Ids.now())
        // These accumulators are created fresh for each stream and handed to the coroutine.
        val acc = StringBuilder()
        val thinkAcc = StringBuilder()
        // Keeping the job here is what lets stopStream cancel it.
        streamJob = scope.launch {
            startStreamCoroutine(p, model, apiMessages, thinking, acc, Ref.LongRef(), s, thinkAcc, key)
        }
    }

    /**
     * The first matching branch wins, so a message containing both "401" and "429" gets the 401
     * text. "HTTP 429 Too Many Requests" gets the rate-limit text. "timeout" and "Timeout" are
     * matched, but "TIMEOUT" falls through to the generic text.
     */
    internal fun describe(e: Exception): String {
        val msg = e.message ?: e.javaClass.simpleName
        return when {
            msg.contains("401") || msg.contains("Unauthorized") || msg.contains("invalid_api_key") ->
                "凭证无效或已过期（401）：检查 API Key，或重新登录账号"
            msg.contains("402") || msg.contains("Insufficient") || msg.contains("余额") ->
                "余额不足（402）：去 DeepSeek 开放平台充值"
            msg.contains("429") -> "限流（429）：稍后重试，或在设置里换一个 Key"
            msg.contains("timeout") || msg.contains("Timeout") -> "连接超时：检查网络或换通道"
            else -> "请求失败：$msg"
        }
    }

    // NonCancellable lets the Store writes run even after stopStream cancelled the stream, so a
    // stopped reply is still saved.
    internal suspend fun finishStream(
        s: Session, model: String, finalReply: String, thinking: String, localTokens: TokenUsage, streamError: String? = null, partial: Boolean = false
    ) = withContext(NonCancellable) {
        // A stream stopped by opening, closing or starting another session belongs to a session no
        // longer shown: its stored messages stand in for the list on screen.
        val history = if (_current.value?.id == s.id) _messages.value else Store.messages(s.id)
        // A positive prompt count from the stream is used as is; otherwise the count is estimated.
        // For example, 300 history characters plus a 100-character reply give 400 / 2 = 200.
        val localFallbackIn = localTokens.prompt.takeIf { it > 0 }
            ?: estimateTokens(history, finalReply)
        // Without a reported completion count, the reply length is halved with integer division,
        // so 101 characters give 50.
        val localFallbackOut = localTokens.completion.takeIf { it > 0 } ?: (finalReply.length / 2)

        val cost = Pricing.cost(model, localFallbackIn, localFallbackOut, _pricing.value)

        // This measures the whole time since the stream started, and only when there is reasoning
        // text. coerceAtLeast keeps a clock change from giving a negative value.
        val thinkMs = if (!thinking.isNullOrBlank() && _stream.value.startedAt > 0) {
            (Ids.now() - _stream.value.startedAt).coerceAtLeast(0L)
        } else 0L
        // sortIndex follows the chosen history, so a reply for a session that is no longer shown
        // is still placed after that session's stored messages. It is added to the screen list
        // only when that session is still current.
        val assistantMsg = Msg(
            Ids.new("m"), s.id, "assistant", finalReply,
            thinking, Ids.now(), model, localFallbackIn, localFallbackOut,
            sortIndex = nextSort(history), reasoningMs = thinkMs
        ).also { Store.insertMessage(it); if (_current.value?.id == s.id) _messages.value = _messages.value + it }
        // The callback fires after the message is inserted, so any listener sees a stored message.
        onAssistantReady?.invoke(assistantMsg)

        // 有深度思考内容且开启了翻译时，完成即请求翻译。
        if (!thinking.isNullOrBlank() && _settings.value.cotTranslate) requestTranslation(assistantMsg)

        Store.touchSession(s.id)

        // A provider with any entry in keys, blank entries included, is labelled "apikey";
        // otherwise the label is "account".
        val u = UsageRow(
            Ids.new("u"), s.id, model,
            localFallbackIn, localFallbackOut, localTokens.cache,
            if (provider()?.keys?.isNotEmpty() == true) "apikey" else "account", cost, Ids.now()
        )
        Store.logUsage(u)

        // running is cleared, but the final text, reasoning and error stay readable in the stream
        // state.
        _stream.value = _stream.value.copy(
            running = false, text = finalReply, reasoning = thinking, error = streamError
        )
        // Awaited, so the budget check below counts this reply too.
        com.sytalor.writer.core.refreshUsage()
        refreshSessions()

        // 预算护栏：本月花费达到预算 90% 时提醒一次（一进程一次）。
        val budget = _settings.value.monthlyBudget
        // The warning fires once per process at 90% of the budget. With a budget of 100 and 90
        // already spent, 90 >= 90, so it warns and budgetWarned stays true.
        if (budget > 0 && !budgetWarned) {
            val spent = monthCostNow()
            if (spent >= budget * 0.9) {
                budgetWarned = true
                toast("本月已花 ${money(spent)}，接近上限 ${money(budget)}")
            }
        }
        // 自动记忆：每会话每 2 轮提炼一次。
        if (_settings.value.autoMemory && !partial) {
            // Stopped replies are not counted. A count of 2 extracts memory and also refines the
            // title, a count of 4 or 6 extracts memory only, and odd counts do nothing.
            val rounds = (memoryCounter[s.id] ?: 0) + 1
            memoryCounter[s.id] = rounds
            if (rounds % 2 == 0) extractMemory(s, autoTitle = rounds == 2)
        }
        if (partial) toast("已停止，已保存已生成的部分")
    }

    /**
     * This estimates about two characters per token over all history content plus the reply, using
     * integer division.
     */
    private fun estimateTokens(history: List<Msg>, reply: String): Int {
        var chars = 0
        for (m in history) chars += m.content.length
        return (chars + reply.length) / 2
    }

    /**
     * It sums the usage rows held in memory, which is why finishStream waits for refreshUsage
     * before calling it.
     */
    private fun monthCostNow(): Double {
        val start = monthStart()
        var total = 0.0
        for (u in _usage.value) if (u.createdAt >= start) total += u.cost
        return total
    }

    /**
     * The result is the first day of the current month at 00:00:00.000 in the device's default
     * time zone.
     */
    private fun monthStart(): Long {
        val c = java.util.Calendar.getInstance()
        c.set(java.util.Calendar.DAY_OF_MONTH, 1)
        c.set(java.util.Calendar.HOUR_OF_DAY, 0)
        c.set(java.util.Calendar.MINUTE, 0)
        c.set(java.util.Calendar.SECOND, 0)
        c.set(java.util.Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    private fun extractMemory(session: Session, autoTitle: Boolean) {
        val p = provider() ?: return
        val key = p.keys.firstOrNull { it.isNotBlank() } ?: Vault.get("account_token") ?: return
        // A blank novel model falls back to a fixed model name. The method returns early when
        // there is no provider or no key.
        val model = _settings.value.novelModel.ifBlank { "deepseek-chat" }
        val recent = _messages.value.takeLast(10)
        scope.launch(Dispatchers.IO) { extractMemory(p, key, model, session, recent, autoTitle) }
    }

    // 用模型根据对话开头给会话起标题。
    internal suspend fun refineTitle(session: Session, baseUrl: String, key: String, model: String) {
        // Any failure, including a bad reply, leaves the old title in place.
        try {
            // The prompt uses the first 4 on-screen messages, each cut to 200 characters and
            // labelled by role.
            val head = _messages.value.take(4).joinToString("\n") {
                val who = if (it.role == "user") "用户" else "AI"
                "$who：${it.content.take(200)}"
            }
            if (head.isBlank()) return
            val titleMsgs = listOf(
                ApiMsg("system", Prompts.TITLE_INSTRUCTIONS),
                ApiMsg("user", head)
            )
            val raw = Api.once(baseUrl, key, model, titleMsgs, 0.4, 40)
            // Quotes, corner brackets, a full stop and spaces are stripped from both ends of the
            // model's answer.
            val t = raw.trim().trim('"', '「', '」', '。', ' ')
            // An empty title or one longer than 24 characters is dropped.
            if (t.isBlank() || t.length > 24) return   // 太长或空，多半模型跑题，别用
            Store.renameSession(session.id, t)
            // The open session is updated only when it is still the one being renamed.
            _current.value?.let { if (it.id == session.id) _current.value = it.copy(title = t) }
            refreshSessions()
        } catch (_: Exception) { /* 命名不打紧，失败留原标题 */ }
    }

    fun stopStream() {
        // Only the job is cancelled here; the stream state is updated later, in finishStream.
        streamJob?.cancel()
        streamJob = null
    }

    fun regenerate(extraSystem: String = "") {
        val s = _current.value ?: return
        val hist = _messages.value
        val lastAssistant = hist.lastOrNull { it.role == "assistant" }
        // There must be a user message to answer; the last assistant reply may be missing and is
        // then passed as null.
        hist.lastOrNull { it.role == "user" } ?: return
        if (_stream.value.running) return
        generationBlockReason()?.let { toast(it); return }
        scope.launch { regenerate(lastAssistant, s, extraSystem) }
    }

    // ── 深度思考自动翻译 ─────────────────────────
    // 深度思考内容翻译成设定语言，结果缓存在 translations；翻译中以 TRANSLATING 占位。
    fun requestTranslation(m: Msg) {
        // The checks run in order: the setting is on, there is reasoning text, and the message has
        // no entry yet; a saved translation is then reused without a request.
        val st = _settings.value
        if (!st.cotTranslate) return
        if (m.reasoning.isBlank()) return
        if (_translations.value.containsKey(m.id)) return   // 已译/在译
        // 译文已持久化时直接使用
        val saved = m.reasoningTranslated
        if (saved.isNotBlank()) { _translations.value = _translations.value + (m.id to saved); return }
        val lang = st.cotLang
        // 粗判是否已是目标语言，是则不译
        if (alreadyInLanguage(m.reasoning, lang)) return
        val p = provider() ?: return
        val key = p.keys.firstOrNull { it.isNotBlank() } ?: Vault.get("account_token") ?: return
        val model = st.novelModel.ifBlank { "deepseek-chat" }
        // The TRANSLATING marker goes in before the launch, so repeated calls stop at the
        // containsKey check until the result replaces it.
        _translations.value = _translations.value + (m.id to TRANSLATING)
        scope.launch(Dispatchers.IO) { requestTranslation(p, key, model, lang, m) }
    }

    // 短文本直接视为无需翻译；按目标语言的字符占比（中文 / 英文字母 / 日文假名 / 韩文）粗判是否已是该语言。
    private fun alreadyInLanguage(s: String, lang: String): Boolean {
        // Text under 12 characters counts as already in the language, so it is never translated.
        if (s.length < 12) return true
        fun ratio(pred: (Char) -> Boolean): Double {
            var n = 0
            for (c in s) if (pred(c)) n++
            return n / s.length.coerceAtLeast(1).toDouble()
        }
        // The first matching language label wins. Take 100 characters with 40 in the first range:
        // 0.4 > 0.35, so a "中" target skips the translation. Unmatched labels return false, so
        // they are always translated.
        return when {
            "中" in lang -> ratio { it.code in 0x4E00..0x9FFF } > 0.35   // 已是中文
            "English" in lang -> ratio { it.isLetter() && it.code < 128 } > 0.6
            "日" in lang -> ratio { it.code in 0x3040..0x30FF } > 0.2
            "한" in lang || "韩" in lang -> ratio { it.code in 0xAC00..0xD7AF } > 0.3
            else -> false
        }
    }

    // ── 记忆（会话级短期 / 全局长期）─────────────
    fun saveMemory(m: Memory) {
        scope.launch { com.sytalor.writer.core.saveMemory(m) }
    }

    fun deleteMemory(id: String) {
        scope.launch { com.sytalor.writer.core.deleteMemory(id) }
    }

    fun moveMemory(m: Memory, toGlobal: Boolean) {
        scope.launch { com.sytalor.writer.core.moveMemory(m, toGlobal) }
    }

    // ── 角色卡 / 角色对话 ─────────────────────────
    fun activeCharacter(): CharacterCard? {
        // This falls back to the first card, and returns null only when there are no cards.
        val id = _activeChar.value
        return _characters.value.firstOrNull { it.id == id } ?: _characters.value.firstOrNull()
    }

    fun setActiveCharacter(id: String) {
        // The id is published at once and then persisted in the background.
        _activeChar.value = id
        scope.launch { com.sytalor.writer.core.setActiveCharacter(id) }
    }

    fun newTavernSession(c: CharacterCard): String {
        val id = Ids.new("s")
        val st = _settings.value
        val now = Ids.now()
        // The session is titled after the card, and a blank tavern model falls back to a fixed
        // model name. The id is returned before the coroutine runs.
        val s = Session(
            id, c.name, "tavern",
            st.tavernModel.ifBlank { "deepseek-reasoner" },
            st.providerId, now, now
        )
        scope.launch { newTavernSession(c, s, id, now) }
        return id
    }

    fun saveCharacter(c: CharacterCard) {
        scope.launch { com.sytalor.writer.core.saveCharacter(c) }
    }

    fun deleteCharacter(id: String) {
        scope.launch { com.sytalor.writer.core.deleteCharacter(id) }
    }

    // ── 世界书 ──────────────────────────────────
    fun saveWorld(w: WorldBook) {
        scope.launch { com.sytalor.writer.core.saveWorld(w) }
    }

    fun deleteWorld(id: String) {
        scope.launch { com.sytalor.writer.core.deleteWorld(id) }
    }

    fun loadEntries(worldId: String) {
        scope.launch { com.sytalor.writer.core.loadEntries(worldId) }
    }

    fun saveEntry(e: WorldEntry) {
        scope.launch { com.sytalor.writer.core.saveEntry(e) }
    }

    fun deleteEntry(id: String, worldId: String) {
        scope.launch { com.sytalor.writer.core.deleteEntry(id, worldId) }
    }

    // ── 一键导入（SAF / 自动扫描）────────────────
    fun setImportFolder(uri: Uri) {
        // The folder is kept as the Uri's string form, so the UI sees it before it is persisted.
        _importFolder.value = uri.toString()
        scope.launch { com.sytalor.writer.core.setImportFolder(uri) }
        toast("已授权：${AutoImporter.describe(uri)}")
    }

    fun setAutoImport(on: Boolean) {
        _autoImport.value = on
        scope.launch { com.sytalor.writer.core.setAutoImport(on) }
        toast(if (on) "打开 App 时自动扫描新导出包" else "已关闭自动导入")
    }

    // 扫描下载目录（或授权的文件夹）里的导出包并导入。
    fun oneClickImport(modeOverride: String = "auto", silent: Boolean = false) {
        val ctx = appCtx ?: return
        val uri = _importFolder.value
        // Import needs either all-files access or a granted folder. silent hides only this toast.
        val hasAll = AutoImporter.hasAllFiles()
        if (!hasAll && uri.isBlank()) {
            if (!silent) toast("先给「所有文件访问」权限，或授权一个文件夹")
            return
        }
        // The first progress step is set before the launch, so the UI shows progress at once.
        _importProgress.value = ImportProgress("扫描下载目录", 0.02f)
        scope.launch { oneClickImport(hasAll, ctx, modeOverride, uri, silent) }
    }

    // 手动导入某个 zip（文件选择器）。
    fun importZip(uri: Uri, modeOverride: String) {
        val ctx = appCtx ?: return
        // Without a context from init, the call does nothing.
        _importProgress.value = ImportProgress("准备读取", 0.02f)
        scope.launch { AppStateImportZip(ctx, uri, modeOverride).run() }
    }

    fun clearImportProgress() {
        _importProgress.value = null
    }

    // ── 导出（加密）──────────────────────────────
    fun exportData(uri: Uri, passphrase: String) {
        val ctx = appCtx ?: return
        scope.launch { exportData(ctx, uri, passphrase) }
    }

    fun clearAllData() {
        // Any stream is stopped before the data is cleared.
        if (_stream.value.running) stopStream()
        scope.launch { com.sytalor.writer.core.clearAllData() }
    }

    // ── 工具 ─────────────────────────────────────
    fun toast(msg: String) {
        // The new text replaces any banner that is showing; the launched coroutine is given this
        // message.
        _banner.value = msg
        // 几秒后自动消退
        scope.launch { toastCoroutine(msg) }
    }

    fun dismissBanner() { _banner.value = null }

    /**
     * The var's generated setter already has the JVM name setOnAssistantReady, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("registerOnAssistantReady")
    fun setOnAssistantReady(cb: ((Msg) -> Unit)?) { onAssistantReady = cb }

    /**
     * This formats with four decimals in the default locale, so 1.5 gives "¥1.5000".
     */
    fun money(v: Double): String = "¥" + String.format("%.4f", v)
    /**
     * Values under 0.01 show as "¥0.00"; otherwise three decimals are used, so 0.0123 gives
     * "¥0.012".
     */
    fun smallMoney(v: Double): String = if (v < 0.01) "¥0.00" else "¥" + String.format("%.3f", v)
}
