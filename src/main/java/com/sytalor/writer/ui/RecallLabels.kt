/*
 * Each composable takes no parameters and emits a single Text with a constant string.
 */
package com.sytalor.writer.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 撤回备份弹窗的标题与按钮文字。
@Composable
internal fun RecallTitle() = Text("撤回前原文")

@Composable
internal fun RestoreLabel() = Text("恢复原文")

@Composable
internal fun DismissLabel() = Text("关闭")
