package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sytalor.writer.BuildConfig
import com.sytalor.writer.R

/** 关于：应用名、版本号与作者署名。 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar("关于", onBack)
        Column(Modifier.padding(16.dp)) {
            YcCard {
                Column {
                    // The name comes from the app_name string resource rather than a literal, so
                    // it follows whatever that resource resolves to.
                    Text(LocalContext.current.getString(R.string.app_name), color = Yc.text, style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.height(4.dp))
                    Text("版本 " + BuildConfig.VERSION_NAME, color = Yc.textDim, style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(12.dp))
            YcCard { CopyrightCard() }
        }
    }
}
