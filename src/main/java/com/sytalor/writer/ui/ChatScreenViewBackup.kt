/*
 * Looks up a message's backup by id in a coroutine on the given scope. If one is found,
 * viewingBackup becomes the message paired with the backup's content; otherwise the state stays
 * unchanged.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Msg
import com.sytalor.writer.core.Store
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatScreenViewBackup(private val scope: CoroutineScope, private val viewingBackup: MutableState<Pair<Msg, String>?>) : (Msg) -> Unit {
    override operator fun invoke(msg: Msg) { scope.launch { Store.recallBackup(msg.id)?.let { viewingBackup.value = msg to it.content } } }
}
