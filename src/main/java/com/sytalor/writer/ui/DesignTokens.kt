/*
 * Holds the fixed sizes, timings and easing curves for the home greeting, the composer and the
 * drawer. Most entries are a raw Float constant paired with an sp or dp value built from it, so
 * the same number works both where plain numbers are needed and where Compose wants units.
 */
package com.sytalor.writer.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Design tokens: dimensions and timings for the home greeting, the composer and the drawer.
 */
object DesignTokens {
    // Home.
    const val GREETING_TEXT_SIZE = 20f
    val GreetingTextSize = GREETING_TEXT_SIZE.sp
    const val GREETING_LINE_HEIGHT = 26.3111f
    val GreetingLineHeight = GREETING_LINE_HEIGHT.sp
    const val GREETING_GAP = 13.8444f
    val GreetingGap = GREETING_GAP.dp
    const val GREETING_LIFT = 8.4889f
    val GreetingLift = GREETING_LIFT.dp
    const val WHALE_SIZE = 72f
    val WhaleSize = WHALE_SIZE.dp

    /**
     * These narrow, wide and compact values have no unit-typed companions, so callers must convert
     * them themselves. Each text size pairs with the line height next to it, for example 24 sp
     * text on 32 sp lines.
     */
    const val GREETING_NARROW_TEXT = 20f
    const val GREETING_NARROW_LINE = 28f
    const val GREETING_WIDE_TEXT = 24f
    const val GREETING_WIDE_LINE = 32f
    const val GREETING_COMPACT_TEXT = 16f
    const val GREETING_COMPACT_LINE = 22f
    const val WHALE_COMPACT_SIZE = 32f

    // Composer.
    const val COMPOSER_CORNER = 30f
    val ComposerCorner = COMPOSER_CORNER.dp
    const val COMPOSER_TEXT_SIZE = 16.75f
    val ComposerTextSize = COMPOSER_TEXT_SIZE.sp
    const val COMPOSER_TEXT_MIN_HEIGHT = 56f
    val ComposerTextMinHeight = COMPOSER_TEXT_MIN_HEIGHT.dp
    const val COMPOSER_ACTION_HEIGHT = 44f
    val ComposerActionHeight = COMPOSER_ACTION_HEIGHT.dp
    const val COMPOSER_ACTION_BOTTOM = 4f
    val ComposerActionBottom = COMPOSER_ACTION_BOTTOM.dp
    const val COMPOSER_CHIP_HEIGHT = 31f
    val ComposerChipHeight = COMPOSER_CHIP_HEIGHT.dp
    const val COMPOSER_TEXT_TOP = 14.75f
    val ComposerTextTop = COMPOSER_TEXT_TOP.dp
    const val COMPOSER_TEXT_SIDE = 17f
    val ComposerTextSide = COMPOSER_TEXT_SIDE.dp
    const val COMPOSER_CHIP_SIDE = 9f
    val ComposerChipSide = COMPOSER_CHIP_SIDE.dp
    const val COMPOSER_CHIP_TEXT = 13f
    val ComposerChipText = COMPOSER_CHIP_TEXT.sp
    const val COMPOSER_CHIP_CORNER = 18f
    val ComposerChipCorner = COMPOSER_CHIP_CORNER.dp
    const val COMPOSER_TOOL_SIZE = 32f
    val ComposerToolSize = COMPOSER_TOOL_SIZE.dp
    const val COMPOSER_SEND_SIZE = 30f
    val ComposerSendSize = COMPOSER_SEND_SIZE.dp
    const val COMPOSER_ACTION_GAP = 6f
    val ComposerActionGap = COMPOSER_ACTION_GAP.dp
    const val COMPOSER_CHIP_GAP = 7f
    val ComposerChipGap = COMPOSER_CHIP_GAP.dp

    // Drawer and menu.
    const val DRAWER_SIDE_WIDTH = 326f
    /**
     * The drawer width and inset stay plain Floats with no dp companion, unlike the drawer corner.
     */
    const val DRAWER_EDGE_INSET = 79.6f
    const val DRAWER_CORNER = 36f
    val DrawerCorner = DRAWER_CORNER.dp
    /**
     * Durations are Int milliseconds, the type tween's durationMillis takes.
     */
    const val DRAWER_DURATION_MS = 150
    const val DRAWER_SIDE_DURATION_MS = 220
    const val DRAWER_OPEN_SCALE = 0.9496f
    const val DRAWER_MASK_ALPHA = 0.207f
    const val DRAWER_FLING_VELOCITY = 0.33f
    const val DRAWER_TOUCH_SLOP = 8f
    const val DRAWER_VELOCITY_WINDOW_MS = 60
    const val DRAWER_DRAG_GAIN = 1.031f

    /**
     * CubicBezierEasing takes the control points x1, y1, x2, y2 of a curve from (0,0) to (1,1).
     * The side curve (0.2, 0, 0, 1) starts flat and then decelerates over a long tail.
     */
    val DrawerEasing = CubicBezierEasing(0.18f, 0.23f, 0.32f, 1f)
    val DrawerSideEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
}
