/*
 * Shows the usage-and-cost screen: it totals stored usage rows into session, today and month
 * costs, lists them grouped by model, and opens dialogs for editing a model's unit price or the
 * monthly budget. UsageScreen does not change data itself; price, budget and clear actions go out
 * through its callbacks. Two local state flags decide which dialog is shown. The day and month
 * boundaries come from the two Calendar helpers at the bottom.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Price
import com.sytalor.writer.core.Session
import com.sytalor.writer.core.Settings
import com.sytalor.writer.core.UsageRow
import com.sytalor.writer.domain.Pricing
import java.util.Calendar

/** 用量与费用：本次 / 今日 / 本月、月预算、按模型拆分（可编辑单价）。 */
@Composable
fun UsageScreen(
    usage: List<UsageRow>,
    pricing: Map<String, Price>,
    session: Session?,
    settings: Settings,
    onBack: () -> Unit,
    onPricing: (String, Price) -> Unit,
    onBudget: (Double) -> Unit,
    onClear: () -> Unit,
) {
    // Null means the price dialog is closed; a model name opens the dialog for that model.
    var editModel by remember { mutableStateOf<String?>(null) }
    var budgetEdit by remember { mutableStateOf(false) }

    // These boundaries are computed once, when the screen enters composition, and are reused on
    // every recomposition after that.
    val dayStart = remember { startOfDay() }
    val monthStart = remember { startOfMonth() }

    // With no session the filter matches nothing, and sumOf on an empty list gives 0.0, so the
    // session cell shows zero cost.
    val sessionCost = usage.filter { session != null && it.sessionId == session.id }.sumOf { it.cost }
    // A row counts when its timestamp is at or after local midnight, in the same millisecond scale
    // that Calendar.timeInMillis uses.
    val todayCost = usage.filter { it.createdAt >= dayStart }.sumOf { it.cost }
    val monthCost = usage.filter { it.createdAt >= monthStart }.sumOf { it.cost }
    // Counts every row regardless of date, as does usage.size in the summary line, while the
    // headline amount covers only the current month.
    val totalTokens = usage.sumOf { it.promptTokens + it.completionTokens }
    // groupBy keeps the order in which each model first appears in usage, so the list follows the
    // row order, not cost or name.
    val byModel = usage.groupBy { it.model }

    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar("用量与费用", onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        ) {
            // —— 总览数字 ——
            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 16.dp)) {
                Text(money(monthCost), style = MaterialTheme.typography.headlineSmall, color = Yc.text)
                Spacer(Modifier.height(4.dp))
                Text(
                    "本月累计 · ${usage.size} 次调用 · ${fmtTokens(totalTokens)} tokens",
                    style = MaterialTheme.typography.bodySmall, color = Yc.textFaint,
                )
                Spacer(Modifier.height(14.dp))
                Row(Modifier.fillMaxWidth()) {
                    Column(Modifier.weight(1f)) {
                        Text("本次会话", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                        Text(money(sessionCost), style = MaterialTheme.typography.bodyMedium, color = Yc.text)
                    }
                    Column(Modifier.weight(1f)) {
                        Text("今日", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                        Text(money(todayCost), style = MaterialTheme.typography.bodyMedium, color = Yc.text)
                    }
                    Column(Modifier.weight(1f)) {
                        Text("本月预算", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                        Text(
                            if (settings.monthlyBudget > 0) money(settings.monthlyBudget) else "未设",
                            style = MaterialTheme.typography.bodyMedium, color = Yc.text,
                        )
                    }
                }
            }

            DividerLine()
            // —— 月度预算 ——
            Row(
                Modifier.fillMaxWidth().clickable { budgetEdit = true }
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("月度预算上限", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = Yc.text)
                Text(
                    if (settings.monthlyBudget > 0) money(settings.monthlyBudget) else "设置",
                    style = MaterialTheme.typography.bodySmall, color = Yc.primary,
                )
            }

            DividerLine()
            Text("按模型", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp))
            // Shows the empty hint only when there are no rows at all; the clear row below still
            // appears.
            if (byModel.isEmpty()) {
                Text("还没有调用记录。", style = MaterialTheme.typography.bodySmall, color = Yc.textFaint,
                    modifier = Modifier.padding(horizontal = 18.dp))
            }
            byModel.forEach { (model, rows) ->
                val tokens = rows.sumOf { it.promptTokens + it.completionTokens }
                // A model with no configured price shows Pricing.fallback. The amount on the right
                // adds up each row's stored cost, so editing the price here does not change costs
                // already shown.
                val price = pricing[model] ?: Pricing.fallback
                Row(
                    Modifier.fillMaxWidth().clickable { editModel = model }
                        .padding(horizontal = 18.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(model, style = MaterialTheme.typography.bodyMedium, color = Yc.text)
                        Text(
                            "${rows.size} 次 · ${fmtTokens(tokens)} tokens · 单价 ${"%.2f / %.2f".format(price.inPerM, price.outPerM)}",
                            style = MaterialTheme.typography.labelSmall, color = Yc.textFaint,
                        )
                    }
                    Text(money(rows.sumOf { it.cost }), style = MaterialTheme.typography.bodySmall, color = Yc.text)
                }
                DividerLine()
            }

            // onClear runs on a single tap, with no confirmation step on this screen.
            Row(
                Modifier.fillMaxWidth().clickable { onClear() }.padding(horizontal = 18.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("清空用量记录", style = MaterialTheme.typography.bodyMedium, color = Yc.danger)
            }
            Spacer(Modifier.height(40.dp))
        }
    }

    // The dialog reads the current price again each time it opens. Both dismiss and confirm reset
    // editModel, so the dialog closes after saving.
    editModel?.let { m ->
        val cur = pricing[m] ?: Pricing.fallback
        PriceDialog(m, cur, onDismiss = { editModel = null }, onConfirm = { p -> onPricing(m, p); editModel = null })
    }
    if (budgetEdit) {
        // Input that does not parse becomes 0.0, which this screen treats as "no budget". For
        // example, "abc" clears the budget, while "50" sets 50.0.
        InputDialog("月度预算（元，0 表示不设）", settings.monthlyBudget.toString(), "30",
            onDismiss = { budgetEdit = false },
            onConfirm = { onBudget(it.toDoubleOrNull() ?: 0.0); budgetEdit = false },
        )
    }
}

@Composable
private fun PriceDialog(model: String, price: Price, onDismiss: () -> Unit, onConfirm: (Price) -> Unit) {
    // The remembered text starts from the price that was passed in. The dialog leaves composition
    // when it closes, so each opening starts again from the current values.
    val inP = remember { mutableStateOf(price.inPerM.toString()) }
    val outP = remember { mutableStateOf(price.outPerM.toString()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("单价 · $model") },
        text = {
            Column {
                Text("元 / 百万 tokens", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                Spacer(Modifier.height(10.dp))
                Text("输入", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                Spacer(Modifier.height(4.dp))
                YcField(inP.value, PriceInChanged(inP), placeholder = "2.0", singleLine = true)
                Spacer(Modifier.height(10.dp))
                Text("输出", style = MaterialTheme.typography.labelSmall, color = Yc.textFaint)
                Spacer(Modifier.height(4.dp))
                YcField(outP.value, PriceOutChanged(outP), placeholder = "8.0", singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = PriceConfirmAction(onConfirm, price, inP, outP)) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * Uses the default time zone and the current time and clears every field below the day. For
 * example, 14:35:20.123 becomes 00:00:00.000 on the same date.
 */
private fun startOfDay(): Long = Calendar.getInstance().run {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    timeInMillis
}
/**
 * Moves to day 1 of the current month and clears the time fields, giving local midnight at the
 * start of the month.
 */
private fun startOfMonth(): Long = Calendar.getInstance().run {
    set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); timeInMillis
}
