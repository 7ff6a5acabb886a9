package com.sytalor.writer.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

suspend fun upsertProvider(p: Provider): Unit = withContext(Dispatchers.IO) {
    Store.db().write { d ->
        d.insertWithOnConflict("providers", null, ContentValues().apply {
            put("id", p.id); put("name", p.name); put("base_url", p.baseUrl); put("kind", p.kind)
            // Each key is sealed before storage, and keys whose sealed form is empty are dropped,
            // so the stored array can be shorter than p.keys.
            put("keys_json", JSONArray(p.keys.map { Vault.seal(it) }.filter { it.isNotEmpty() }).toString())
            put("enabled", if (p.enabled) 1 else 0); put("priority", p.priority)
            put("novel_model", p.novelModel); put("tavern_model", p.tavernModel)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
