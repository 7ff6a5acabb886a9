/*
 * Builds the app's Material theme. It picks dark or light from the appearance setting, falling
 * back to the system mode, and copies that flag into Yc.dark. It recolors the status bar for that
 * mode and supplies a matching color scheme. Its typography is built from the user's font key.
 */
package com.sytalor.writer.ui

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.FontCatalog

/**
 * Light palette: brand colors come from Yc, and the neutral surfaces and text colors are fixed
 * here.
 */
private val lightScheme = lightColorScheme(
    primary = Yc.primary,
    onPrimary = Color.White,
    primaryContainer = Yc.primarySoft,
    onPrimaryContainer = Yc.text,
    secondary = Yc.textDim,
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF0F0F0F),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF0F0F0F),
    surfaceVariant = Color(0xFFF8F8F8),
    onSurfaceVariant = Color(0xFF6B6B6B),
    error = Yc.danger,
    outline = Color(0xFFEEEEEE),
)

/**
 * Dark palette: primary uses Yc.primaryDark, and the surfaces are darker greys.
 */
private val darkScheme = darkColorScheme(
    primary = Yc.primaryDark,
    onPrimary = Color.White,
    primaryContainer = Color(0xFF25304F),
    onPrimaryContainer = Color(0xFFF2F2F2),
    secondary = Yc.textDim,
    background = Color(0xFF1E1E1E),
    onBackground = Color(0xFFF2F2F2),
    surface = Color(0xFF292929),
    onSurface = Color(0xFFF2F2F2),
    surfaceVariant = Color(0xFF242424),
    onSurfaceVariant = Color(0xFFA0A0A0),
    error = Yc.danger,
    outline = Color(0xFF3A3A3A),
)

// 按字体键取系统字体族。
private fun ycFontFamily(key: String): FontFamily =
    FontFamily(Font(DeviceFontFamilyName(FontCatalog.familyNameOf(key))))

/**
 * Always uses the "system" font key and ignores the user's font setting, unlike SytaLorTheme,
 * which passes the setting to ycTypography.
 */
val YcTypography: Typography
    @Composable get() = ycTypography("system")

@Composable
private fun ycTypography(key: String): Typography {
    // All six listed styles share this one family, so the key changes every listed text role;
    // roles not listed keep Typography's defaults.
    val f = ycFontFamily(key)
    return Typography(
        headlineSmall = TextStyle(fontFamily = f, fontWeight = FontWeight.Normal, fontSize = 24.sp, lineHeight = 32.sp),
        titleMedium = TextStyle(fontFamily = f, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 22.sp),
        bodyLarge = TextStyle(fontFamily = f, fontSize = 16.sp, lineHeight = 26.sp),
        bodyMedium = TextStyle(fontFamily = f, fontSize = 15.sp, lineHeight = 24.sp),
        bodySmall = TextStyle(fontFamily = f, fontSize = 12.sp, lineHeight = 18.sp),
        labelSmall = TextStyle(fontFamily = f, fontSize = 11.sp, lineHeight = 16.sp),
    )
}

@Composable
fun SytaLorTheme(content: @Composable () -> Unit) {
    // Collecting the settings flow recomposes the theme whenever the appearance or font key
    // changes.
    val settings by AppState.settings.collectAsState()
    val systemDark = isSystemInDarkTheme()
    // Any value other than "dark" or "light" follows the system dark mode.
    val dark = when (settings.appearance) {
        "dark" -> true
        "light" -> false
        else -> systemDark
    }
    // 同步给纯色常量对象。
    Yc.dark = dark

    // 状态栏：跟随浅/深色着色。
    val context = LocalContext.current
    // Keyed on dark, so the window is reconfigured only when the mode flips, not on every
    // recomposition.
    LaunchedEffect(dark) {
        // If the context is not directly an Activity, the safe cast yields null and the window is
        // left unchanged.
        val window = (context as? Activity)?.window ?: return@LaunchedEffect
        // The dark status-bar color equals the darkScheme background, so the bar blends with the
        // content.
        window.statusBarColor = if (dark) android.graphics.Color.parseColor("#1E1E1E") else Color.White.toArgb()
        // 内容不延伸到系统栏之下。
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Light status-bar appearance means dark icons, so it is enabled only in light mode to
        // keep the icons visible on the white bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !dark
    }

    MaterialTheme(
        colorScheme = if (dark) darkScheme else lightScheme,
        typography = ycTypography(settings.fontFamily),
        content = content,
    )
}
