package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 账号登录：粘贴账号凭证，交给 onConnected（存入 Vault、提示、返回）。 */
@Composable
fun LoginWebScreen(onBack: () -> Unit, onConnected: (String) -> Unit) {
    var token by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar("登录账号", onBack)
        Column(Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
            Text("把账号凭证粘贴到下面，用于查询余额；凭证加密存在本机。",
                color = Yc.textFaint, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(10.dp))
            YcField(token, { token = it }, "账号凭证")
            Spacer(Modifier.height(10.dp))
            TextButton(onClick = { if (token.isNotBlank()) onConnected(token.trim()) }) { Text("连接账号") }
        }
    }
}
