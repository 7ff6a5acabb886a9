/*
 * Opens PURCHASE_URL through openUrl, then sets showContact to false, so the flag is cleared only
 * after the open call returns.
 */
package com.sytalor.writer.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class OpenPurchaseContactAction(
    private val context: Context,
    private val showContact: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        openUrl(context, PURCHASE_URL)
        showContact.value = false
    }
}
