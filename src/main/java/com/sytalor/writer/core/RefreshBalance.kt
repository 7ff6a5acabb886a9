/*
 * Marks the account busy during the balance call, then stores the returned text or a fixed
 * not-returned notice and clears busy.
 */
package com.sytalor.writer.core

import com.sytalor.writer.net.Api

/** 刷新账户余额(官方返回字符串才显示，否则标未返回) */
internal suspend fun refreshBalance(p: Provider, key: String) {
    AppState._account.value = AppState._account.value.copy(busy = true)
    val t = Api.balance(p.baseUrl, key)
    AppState._account.value = AppState._account.value.copy(balance = t ?: "官方未返回余额", busy = false)
}
