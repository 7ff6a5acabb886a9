package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** 首次启动引导：配置服务商 / API Key，或直接开始；底部是协议与隐私链接。 */
@Composable
fun OnboardScreen(
    onDone: () -> Unit,
    onCustomLogin: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().background(Yc.bg).padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.weight(1f))
        Text("欢迎使用", color = Yc.text, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text("填入自己的服务商地址和 API Key 即可开始写作", color = Yc.textDim, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.weight(1f))
        Text(
            "自定义登录",
            Modifier.fillMaxWidth().background(Yc.primary, RoundedCornerShape(24.dp))
                .clickable(onClick = onCustomLogin).padding(vertical = 14.dp),
            color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "开始使用",
            Modifier.fillMaxWidth().background(Yc.surface2, RoundedCornerShape(24.dp))
                .clickable(onClick = onDone).padding(vertical = 14.dp),
            color = Yc.text, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        // 协议与隐私都指向授权页
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Text("继续即表示同意", color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
            Text("《用户协议》", Modifier.clickable(onClick = onOpenTerms), color = Yc.primary, style = MaterialTheme.typography.labelSmall)
            Text("和", color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
            Text("《隐私政策》", Modifier.clickable(onClick = onOpenPrivacy), color = Yc.primary, style = MaterialTheme.typography.labelSmall)
        }
    }
}
