/*
 * Click callback that opens PURCHASE_URL through openUrl with the captured Context.
 */
package com.sytalor.writer.ui

import android.content.Context

internal class OpenPurchaseAction(
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        openUrl(context, PURCHASE_URL)
    }
}
