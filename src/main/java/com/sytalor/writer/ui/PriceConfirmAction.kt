/*
 * A confirm callback that turns the two edited text states into a Price and hands it to onConfirm.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import com.sytalor.writer.core.Price

internal class PriceConfirmAction(
    private val onConfirm: (Price) -> Unit,
    private val price: Price,
    private val inP: MutableState<String>,
    private val outP: MutableState<String>,
) : () -> Unit {

    // 输入无法解析为数字时沿用原价格
    override fun invoke() {
        // Each field falls back on its own, so in "1.5" with out "x" gives Price(1.5,
        // price.outPerM).
        onConfirm(
            Price(
                inP.value.toDoubleOrNull() ?: price.inPerM,
                outP.value.toDoubleOrNull() ?: price.outPerM,
            )
        )
    }
}
