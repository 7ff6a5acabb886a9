/*
 * Click callback that reads the current input text each time it runs and passes it to tryClaim. It
 * also passes setters for message, busy and active, plus onUnlocked.
 */
package com.sytalor.writer.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ClaimAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val context: Context,
    private val onUnlocked: () -> Unit,
    private val input: MutableState<String>,
    private val active: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // input.value is read at call time, so the latest typed text is submitted rather than the
        // text present when this object was built.
        tryClaim(scope, context, input.value, { message.value = it }, { busy.value = it }, { active.value = it }, onUnlocked)
    }
}
