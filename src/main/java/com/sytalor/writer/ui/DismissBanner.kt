/*
 * Stateless singleton callback that forwards each call to AppState.dismissBanner.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState

object DismissBanner : () -> Unit {
    override fun invoke(): Unit = AppState.dismissBanner()
}
