/*
 * Shows the creator name, the contact handles and, when present, the notice text. All of it is
 * fetched from CreatorIdentity each time this composes.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.CreatorIdentity

/** 作品署名 / 版权：作者信息来自 App 资源里的 creator_* 与署名声明。 */
@Composable
fun CopyrightCard() {
    Column {
        Text("作者 ${CreatorIdentity.name()}", color = Yc.text, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text("抖音/微信 ${CreatorIdentity.douyin()} · GitHub ${CreatorIdentity.github()}",
            color = Yc.textDim, style = MaterialTheme.typography.bodySmall)
        // notice() reads an asset file on every composition and returns an empty string on
        // failure. The blank check below then hides both the text and its spacer.
        val notice = CreatorIdentity.notice()
        if (notice.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(notice, color = Yc.textFaint, style = MaterialTheme.typography.labelSmall)
        }
    }
}
