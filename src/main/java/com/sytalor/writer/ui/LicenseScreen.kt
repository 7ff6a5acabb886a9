/*
 * Shows the license (redemption code) screen. Depending on the stored activation state, it
 * displays either activation details or a code entry form. State flags such as the input text,
 * busy flag, message, active flag and dialog switches live in remembered Compose state. Network
 * work goes through tryClaim, which runs License.claim and then License.verify in a coroutine and
 * reports back through setter lambdas that write into that state. The reset and contact dialogs
 * are drawn after the main column whenever their flags are set. The gate flag hides the back
 * control and is the only mode in which the server address section can appear.
 */
package com.sytalor.writer.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytalor.writer.core.CreatorIdentity
import com.sytalor.writer.core.License
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val DEV_HINT = "开发验收测试码：TEST-TEST-TEST-TEST-TEST"

/**
 * Evaluated once, when this file's top-level properties are initialized, so a later change inside
 * CreatorIdentity does not reach this value.
 */
internal val PURCHASE_URL = CreatorIdentity.afdianUrl()

internal val DOUYIN_URL = "https://www.douyin.com/user/example-author"

/**
 * Built once at initialization from CreatorIdentity. The footer text below opens the profile page
 * when tapped.
 */
private val LICENSE_FOOTER =
    "作者 ${CreatorIdentity.name()} · 抖音/微信 ${CreatorIdentity.douyin()} · GitHub ${CreatorIdentity.github()}"

/**
 * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when ctx is not an Activity context, such as
 * an application context. The URL is handed to whatever app handles ACTION_VIEW.
 */
internal fun openUrl(ctx: Context, url: String) {
    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

// 兑换页：未激活时输入兑换码验证/兑换；已激活时展示激活信息。
@Composable
fun LicenseScreen(gate: Boolean = false, onBack: () -> Unit = {}, onUnlocked: () -> Unit = {}) {
    val ctx = LocalContext.current
    // This scope is tied to the composition, so a claim launched from it is cancelled if the
    // screen leaves composition mid-request.
    val scope = rememberCoroutineScope()
    // Raw text of the code or credential field. It is passed unchanged to License.claim.
    var input by remember { mutableStateOf("") }
    // True while a claim is running. It disables the claim button so a second tap cannot start a
    // parallel claim.
    var busy by remember { mutableStateOf(false) }
    // One shared message line, used for claim progress, claim failures and the reset notice. Blank
    // means nothing is shown.
    var msg by remember { mutableStateOf("") }
    // Seeded synchronously from License.isActive so the first frame already shows a branch. The
    // LaunchedEffect below then replaces it once with the verify result, where any state other
    // than INACTIVE counts as active.
    var active by remember { mutableStateOf(com.sytalor.writer.core.License.isActive(ctx)) }
    var showReset by remember { mutableStateOf(false) }
    var showContact by remember { mutableStateOf(false) }
    var showUrl by remember { mutableStateOf(false) }
    // Editable copy of the configured server address. It is written to License only when the save
    // button is pressed.
    var urlInput by remember { mutableStateOf(com.sytalor.writer.core.License.baseUrl(ctx)) }

    // 进页时做一次校验，刷新 active
    LaunchedEffect(Unit) { active = com.sytalor.writer.core.License.verify(ctx) != License.VerifyState.INACTIVE }

    // The whole page scrolls as one column, so the lower buttons stay reachable on small screens.
    Column(
        Modifier
            .fillMaxSize()
            .background(Yc.bg)
            .verticalScroll(rememberScrollState()),
    ) {
        // In gate mode no back control is drawn, and the screen offers only the claim path that
        // ends in onUnlocked.
        if (!gate) {
            Box(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Yc.surface2)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Filled.ArrowBack, "返回", Modifier.size(20.dp), Yc.text) }
            }
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 28.dp)) {
            Text("兑换码", color = Yc.text, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(6.dp))
            Text("1 元一枚，一码一设备", color = Yc.textDim, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(24.dp))

            YcCard {
                Column(Modifier.fillMaxWidth()) {
                    // This flag alone picks between the activation details and the entry form. It
                    // changes after verify, after a claim, or after a reset.
                    if (active) {
                        // 已激活
                        Text("已激活", color = Yc.ok, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        Text("码：${com.sytalor.writer.core.License.maskedCode()}", color = Yc.text, style = MaterialTheme.typography.bodyMedium)
                        // A blank expiry string means no validity line is drawn at all.
                        val exp = com.sytalor.writer.core.License.expiresAt()
                        if (exp.isNotBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text("有效期至：$exp", color = Yc.textDim, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(8.dp))
                        Text("权益：生成的作品不再显示“内容由 AI 生成”免责行，顶栏显示“已授权”。",
                            color = Yc.textDim, style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(4.dp))
                        // Shown only while License reports that a legacy credential still needs
                        // updating. The screen still counts as active meanwhile.
                        if (com.sytalor.writer.core.License.needsLegacyUpdate(ctx)) {
                            Spacer(Modifier.height(6.dp))
                            Text("旧版授权迁移中：请联网一次自动换发新凭证（30 天内仍可离线使用）。",
                                color = Yc.danger, style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        if (!gate) {
                            Spacer(Modifier.height(10.dp))
                            // 非门禁模式下提示无需重复兑换
                            Text("已进入 App，无需重复兑换。",
                                color = Yc.textFaint, style = MaterialTheme.typography.bodySmall)
                        }
                    } else {
                        // 未激活：兑换码输入 + 验证
                        Text("未激活", color = Yc.text, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        Text("输入兑换码后验证；一码绑定一台设备，换设备请联系作者重新登记。",
                            color = Yc.textDim, style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(14.dp))
                        // Every edit clears msg, so an old error disappears as soon as the user
                        // starts typing a new code.
                        YcField(
                            value = input,
                            onValueChange = { input = it; msg = "" },
                            placeholder = "XXXX-XXXX-XXXX-XXXX-XXXX 或粘贴 YC2 激活凭证",
                            textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
                        )
                        Spacer(Modifier.height(8.dp))
                        // 本机设备号
                        Text("本机设备号（离线凭证按此号签发）：${com.sytalor.writer.core.License.deviceIdForDisplay(ctx)}",
                            color = Yc.textFaint, style = MaterialTheme.typography.labelSmall,
                        )
                        Spacer(Modifier.height(12.dp))
                        // The claim button hands tryClaim setter lambdas that write straight into
                        // this composable's state. While busy is true, taps are ignored.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(46.dp)
                                .background(Yc.primary, RoundedCornerShape(12.dp))
                                .clickable(enabled = !busy) { tryClaim(scope, ctx, input, { msg = it }, { busy = it }, { active = it }, onUnlocked) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(if (busy) "验证中…" else "验证/兑换", color = Color.White, style = MaterialTheme.typography.bodyMedium)
                        }
                        Spacer(Modifier.height(10.dp))
                        // Opens the purchase page URL in an external app. No state on this screen
                        // changes.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(44.dp)
                                .background(Yc.surface2, RoundedCornerShape(12.dp))
                                .border(1.dp, Yc.line, RoundedCornerShape(12.dp))
                                .clickable { openUrl(ctx, com.sytalor.writer.ui.PURCHASE_URL) },
                            contentAlignment = Alignment.Center,
                        ) { Text("购买兑换码 · ¥1", color = Yc.text, style = MaterialTheme.typography.bodyMedium) }
                    }

                    // Drawn in both branches, because a reset notice appears after switching to
                    // inactive and a claim failure appears on the entry form.
                    if (msg.isNotBlank()) { Spacer(Modifier.height(12.dp)); Text(msg, color = Yc.danger, style = MaterialTheme.typography.bodySmall) }
                    Spacer(Modifier.height(18.dp))
                    // 底部两个按钮：重置为未激活 / 联系作者
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Available in both states. It only opens the confirmation dialog, and
                        // nothing is cleared until that dialog is confirmed.
                        Box(
                            Modifier.height(42.dp).weight(1f).background(Yc.surface2, RoundedCornerShape(12.dp))
                                .clickable { showReset = true },
                            contentAlignment = Alignment.Center,
                        ) { Text("重置为未激活", color = Yc.textDim, style = MaterialTheme.typography.bodySmall) }
                        Spacer(Modifier.width(8.dp))
                        Box(
                            Modifier.height(42.dp).weight(1f).background(Yc.surface2, RoundedCornerShape(12.dp))
                                .clickable { showContact = true },
                            contentAlignment = Alignment.Center,
                        ) { Text("联系作者", color = Yc.textDim, style = MaterialTheme.typography.bodySmall) }
                    }

                    // 作品署名/版权
                    Spacer(Modifier.height(18.dp))
                    YcCard { CopyrightCard() }
                    Spacer(Modifier.height(14.dp))
                    // 抖音主页（点击跳转）
                    Box(
                        Modifier.fillMaxWidth().height(44.dp)
                            .background(Yc.surface2, RoundedCornerShape(12.dp))
                            .border(1.dp, Yc.line, RoundedCornerShape(12.dp))
                            .clickable { openUrl(ctx, DOUYIN_URL) },
                        contentAlignment = Alignment.Center,
                    ) { Text("打开抖音主页 · ${com.sytalor.writer.core.CreatorIdentity.douyin()}", color = Yc.text, style = MaterialTheme.typography.bodyMedium) }
                    // The server address section below needs both gate mode and
                    // License.baseUrlEditable() to be true, so on a normal in-app visit it never
                    // appears.
                    Spacer(Modifier.height(16.dp))

                    // 高级：服务器地址（仅门禁模式且允许修改地址时显示）
                    if (gate && com.sytalor.writer.core.License.baseUrlEditable()) {
                        Spacer(Modifier.height(10.dp))
                        // Tapping this label toggles the address editor open and closed.
                        Text("高级：设置服务器地址（调试）", modifier = Modifier.clickable { showUrl = !showUrl },
                            color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
                        if (showUrl) {
                            Spacer(Modifier.height(8.dp))
                            // Edits change only urlInput. The stored address stays the same until
                            // the save button below is pressed.
                            YcField(
                                value = urlInput,
                                onValueChange = { urlInput = it },
                                placeholder = "https://xxx",
                                textStyle = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                            )
                            Spacer(Modifier.height(8.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    Modifier.height(38.dp).weight(1f).background(Yc.surface2, RoundedCornerShape(10.dp))
                                        .border(1.dp, Yc.line, RoundedCornerShape(10.dp))
                                        .clickable {
                                            // Passes the typed text unchanged to
                                            // License.configureBaseUrl. The editor stays open
                                            // afterwards and no confirmation message is set.
                                            com.sytalor.writer.core.License.configureBaseUrl(urlInput, ctx)
                                        },
                                    contentAlignment = Alignment.Center,
                                ) { Text("保存地址", color = Yc.textFaint, style = MaterialTheme.typography.labelSmall) }
                                Spacer(Modifier.width(8.dp))
                                // Closing only hides the editor. Unsaved text remains in urlInput
                                // while this composable stays in composition.
                                Box(
                                    Modifier.height(38.dp).weight(1f).background(Yc.surface2, RoundedCornerShape(10.dp))
                                        .border(1.dp, Yc.line, RoundedCornerShape(10.dp))
                                        .clickable { showUrl = false },
                                    contentAlignment = Alignment.Center,
                                ) { Text("关闭", color = Yc.textFaint, style = MaterialTheme.typography.labelSmall) }
                            }
                        }
                    }
                    // 页脚：作者署名
                    Text(LICENSE_FOOTER,
                        modifier = Modifier.clickable { openUrl(ctx, DOUYIN_URL) },
                        color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }

    // —— 弹窗：重置为未激活 ——
    if (showReset) {
        // On confirm, License.reset runs first, then active becomes false. The entry form
        // therefore appears with the notice in msg, and the dialog closes.
        AlertDialog(
            onDismissRequest = { showReset = false },
            confirmButton = { TextButton(onClick = {
                com.sytalor.writer.core.License.reset(ctx)
                active = false; msg = "已重置为未激活"; showReset = false
            }) { Text("确定重置") } },
            dismissButton = { TextButton(onClick = { showReset = false }) { Text("取消") } },
            title = { Text("确定重置为未激活？") },
            text = { Text("将清除本机激活与缓存凭证，需重新输入兑换码验证。") },
        )
    }

    // —— 弹窗：联系作者（复制联系方式到剪贴板）——
    if (showContact) {
        // The copied text is the same CreatorIdentity.afdian() value shown in the dialog body. The
        // clip is set only when the clipboard service casts to ClipboardManager, and the toast is
        // shown after that attempt.
        AlertDialog(
            onDismissRequest = { showContact = false },
            confirmButton = { TextButton(onClick = {
                val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                cb?.setPrimaryClip(ClipData.newPlainText("contact", CreatorIdentity.afdian()))
                Toast.makeText(ctx, CreatorIdentity.contactCopied(), Toast.LENGTH_SHORT).show()
                showContact = false
            }) { Text("复制联系方式") } },
            dismissButton = { TextButton(onClick = { showContact = false }) { Text("取消") } },
            title = { Text("联系作者") },
            text = { Text("联系方式：${CreatorIdentity.afdian()}") },
        )
    }
}

/** 兑换码激活；成功后校验并写激活态，已激活则回调。 */
internal fun tryClaim(
    scope: CoroutineScope,
    ctx: Context,
    input: String,
    setMsg: (String) -> Unit,
    setBusy: (Boolean) -> Unit,
    setActive: (Boolean) -> Unit,
    onUnlocked: () -> Unit,
) {
    // busy and the progress message are set before launching, so the button is disabled in the
    // same frame as the tap rather than after the coroutine starts.
    setBusy(true); setMsg("验证中…")
    // The coroutine runs in the caller's scope, so it is cancelled with that scope, and the
    // setters then write into that caller's state.
    scope.launch {
        // Only the two results Ok and Fail are handled here. The input string is forwarded without
        // trimming or formatting.
        when (val r = License.claim(input, ctx)) {
            is License.ClaimResult.Ok -> {
                // A successful claim does not set active by itself. The state always comes from a
                // fresh verify, so the screen matches what License now reports.
                val st = License.verify(ctx)
                val ok = st != License.VerifyState.INACTIVE
                // Example: if verify returns INACTIVE after Ok, then ok is false, the entry form
                // remains with the success text in msg, and onUnlocked is not called.
                setActive(ok); setMsg("兑换成功，已激活"); setBusy(false)
                // onUnlocked fires only after active has already been set true, so the caller sees
                // this screen's state updated first.
                if (ok) onUnlocked()
            }
            is License.ClaimResult.Fail -> { setMsg(r.message); setBusy(false) }
        }
    }
}
