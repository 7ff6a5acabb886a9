/*
 * Account button action that clears the stored token when a masked token is present, and otherwise
 * calls onLogin.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AccountState
import com.sytalor.writer.core.AppState

internal class SettingsAccountAction(
  private val account: AccountState,
  private val onLogin: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    if (account.tokenMasked.isNotBlank()) AppState.clearAccountToken()
    else onLogin()
  }
}
