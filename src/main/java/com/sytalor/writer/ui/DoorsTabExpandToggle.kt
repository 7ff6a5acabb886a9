package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

/**
 * 点开这个门；已经开着就收起。
 */
internal class DoorsTabExpandToggle(
    private val door: String,
    private val expandedDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        expandedDelegate.value = if (expandedDelegate.value == door) "" else door
    }
}
