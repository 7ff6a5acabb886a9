/*
 * Provides two composer widgets. AttachmentChips draws one rounded label for each item in the
 * shared attachment state, and its ✕ removes that item by id through RemoveAttachment. AttachPanel
 * lays out three text buttons whose handlers wrap an AttachmentActions. Both widgets only read
 * what the caller passes in, so the list state and the launchers are owned upstream.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 已选附件：每个一枚小标签，点 ✕ 移除。
@Composable
internal fun AttachmentChips(attachments: MutableState<List<AttachmentItem>>) {
    // The Row neither scrolls nor wraps, so every chip shares the width of one line.
    Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        attachments.value.forEach { a ->
            Row(
                Modifier.background(Yc.surface2, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One line with an ellipsis keeps a long file name from growing the chip's height.
                Text(a.displayName, color = Yc.text, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A RemoveAttachment is built on each click from the current state and called with
                // this chip's id.
                Text(" ✕", color = Yc.textDim, fontSize = 12.sp,
                    modifier = Modifier.clickable { RemoveAttachment(attachments)(a.id) })
            }
        }
    }
}

// 附件面板：图片 / 文件 / 拍照。
@Composable
internal fun AttachPanel(actions: AttachmentActions) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // PickImages, PickFileAction and OpenCamera each adapt the same actions object into an
        // onClick handler.
        TextButton(onClick = PickImages(actions)) { Text("图片") }
        TextButton(onClick = PickFileAction(actions)) { Text("文件") }
        TextButton(onClick = OpenCamera(actions)) { Text("拍照") }
    }
}
