package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

private class RootModeSet(private val modeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) {
        // Any string is written as is; the mode value is not validated here.
        modeState.value = v
    }
}
