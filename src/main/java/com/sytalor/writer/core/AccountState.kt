package com.sytalor.writer.core

// ---------------------------------------------------------------------------
// Account state
// ---------------------------------------------------------------------------

data class AccountState(
    val tokenMasked: String = "",
    val balance: String? = null,
    val busy: Boolean = false,
)
