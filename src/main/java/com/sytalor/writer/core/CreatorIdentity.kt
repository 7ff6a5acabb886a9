/*
 * Serves the author attribution strings and a notice asset through one stored application context.
 * init must run before any getter: until then str finds no context and each getter returns an
 * empty string.
 */
package com.sytalor.writer.core

import android.content.Context
import com.sytalor.writer.R

/**
 * 作者署名：从 App 资源里的 creator_* 字符串读取，供授权页、版权卡与完整性标记使用。
 * 未 init 前各项为空串。
 */
object CreatorIdentity {

    @Volatile
    private var appCtx: Context? = null

    /**
     * Keeps the application context, not the caller's, so this object never holds on to an
     * activity.
     */
    fun init(context: Context) { appCtx = context.applicationContext }

    private fun str(id: Int): String = appCtx?.getString(id).orEmpty()

    fun name(): String = str(R.string.creator_name)
    fun douyin(): String = str(R.string.creator_douyin)
    fun github(): String = str(R.string.creator_github)

    /** 联系方式（爱发电条目），也是购买页地址。 */
    fun afdian(): String = str(R.string.creator_afdian_item)
    fun afdianUrl(): String = afdian()

    fun contactCopied(): String = str(R.string.creator_link_label) + "已复制到剪贴板"

    /** creator_notice_asset 指向的署名声明全文；读不到为空串。 */
    fun notice(): String = runCatching {
        // The !! throws before init, and runCatching turns that, a missing asset or a read error
        // into the empty default.
        appCtx!!.assets.open(str(R.string.creator_notice_asset)).bufferedReader().use { it.readText() }
    }.getOrDefault("")
}
