/*
 * Click callback that opens DOUYIN_URL through openUrl with the captured Context.
 */
package com.sytalor.writer.ui

import android.content.Context

internal class OpenDouyinAction(
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        openUrl(context, DOUYIN_URL)
    }
}
