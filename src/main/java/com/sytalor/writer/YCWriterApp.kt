/*
 * Entry composable that builds Root inside SytaLorTheme, so every screen below it reads that
 * theme.
 */
package com.sytalor.writer

import androidx.compose.runtime.Composable
import com.sytalor.writer.ui.Root
import com.sytalor.writer.ui.SytaLorTheme

/** 整个 App 的界面：主题包住根导航。 */
@Composable
fun YCWriterApp() {
    SytaLorTheme { Root() }
}
