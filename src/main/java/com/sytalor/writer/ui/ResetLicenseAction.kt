/*
 * Resets the license through License.reset, then sets active and showReset to false and writes a
 * prompt into message.
 */
package com.sytalor.writer.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.License

internal class ResetLicenseAction(
    private val context: Context,
    private val active: MutableState<Boolean>,
    private val showReset: MutableState<Boolean>,
    private val message: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        // Runs before the state writes, so if it throws, active, showReset and message keep their
        // previous values.
        License.reset(context)
        active.value = false
        showReset.value = false
        // The message reads, in English, "Reset done, please enter the redemption code".
        message.value = "已重置，请输入兑换码"
    }
}
