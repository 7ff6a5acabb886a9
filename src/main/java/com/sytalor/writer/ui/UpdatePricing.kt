/*
 * Passes m and p unchanged to AppState.updatePricing and keeps no state of its own.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.Price

internal object UpdatePricing : (String, Price) -> Unit {
    override fun invoke(m: String, p: Price) {
        AppState.updatePricing(m, p)
    }
}
