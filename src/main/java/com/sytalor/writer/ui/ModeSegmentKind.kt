/*
 * Two-value enum, FLASH or EXPERT; declaration order gives FLASH ordinal 0.
 */
package com.sytalor.writer.ui

internal enum class ModeSegmentKind { FLASH, EXPERT }
