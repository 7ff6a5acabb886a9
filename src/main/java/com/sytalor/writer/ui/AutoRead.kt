/*
 * Creates one ReadAloudController lazily from the first caller's context and reuses it for later
 * calls. A playback failure is shown as a toast.
 */
package com.sytalor.writer.ui

import android.content.Context
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Settings

/** 自动朗读新回复：共用一个朗读控制器，新回复打断上一条。 */
internal object AutoRead {
    private var controller: ReadAloudController? = null

    fun speak(context: Context, text: String, settings: Settings) {
        val c = controller ?: ReadAloudController(context).also { controller = it }
        c.play(text, settings) { msg -> AppState.toast("朗读失败：$msg") }
    }
}
