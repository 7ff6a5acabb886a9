/*
 * Same behaviour as OpenPurchaseAction: opens PURCHASE_URL through openUrl with the captured
 * Context.
 */
package com.sytalor.writer.ui

import android.content.Context

internal class OpenPurchaseAction2(
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        openUrl(context, PURCHASE_URL)
    }
}
