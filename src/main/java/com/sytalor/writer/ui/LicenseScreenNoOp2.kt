/*
 * Second do-nothing () -> Unit singleton; it behaves exactly like LicenseScreenNoOp1.
 */
package com.sytalor.writer.ui

internal object LicenseScreenNoOp2 : () -> Unit {

    override fun invoke() {
    }
}
