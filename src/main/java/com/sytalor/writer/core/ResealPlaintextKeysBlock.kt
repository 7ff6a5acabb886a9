/*
 * Walks the providers table and seals each stored key that lacks the "v1:" prefix through
 * Vault.seal, then writes the rebuilt JSON array back to its row. The shared counter fixed grows
 * by one for each key sealed.
 */
package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray

class ResealPlaintextKeysBlock(
    private val scope: CoroutineScope,
    private val fixed: Ref.IntRef,
) : (SQLiteDatabase) -> Unit {
        override fun invoke(d: SQLiteDatabase) {
            d.rawQuery("SELECT id, keys_json FROM providers", null).use { c ->
                while (c.moveToNext()) {
                    val pid = c.getString(0) ?: continue
                    val raw = c.getString(1) ?: continue
                    // Blank text parses as an empty array; unparseable JSON skips the row
                    // unchanged.
                    val arr = runCatching { JSONArray(raw.ifBlank { "[]" }) }.getOrNull() ?: continue
                    val sealed = mutableListOf<String>()
                    var changed = false
                    for (i in 0 until arr.length()) {
                        val k = arr.optString(i)
                        if (k.isEmpty()) continue
                        if (k.startsWith("v1:")) {
                            sealed += k
                        } else {
                            val enc = Vault.seal(k)
                            // An empty seal result drops the key but still marks the row changed,
                            // so ["v1:a","b"] becomes ["v1:a"] if sealing "b" fails.
                            if (enc.isNotEmpty()) { sealed += enc; fixed.element++ }
                            changed = true
                        }
                    }
                    // Rows with no unprefixed key are never rewritten, so their empty entries
                    // stay.
                    if (changed) {
                        d.update("providers", ContentValues().apply {
                            put("keys_json", JSONArray(sealed).toString())
                        }, "id=?", arrayOf(pid))
                    }
                }
            }
        }
    }
