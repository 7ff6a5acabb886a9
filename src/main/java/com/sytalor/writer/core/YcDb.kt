/*
 * Defines the app's SQLite schema for sessions, messages, memories, providers, usage, characters,
 * worlds and their entries, import records, a key-value table and message recall backups. onCreate
 * builds the current version-4 schema in one pass, and onUpgrade brings older databases up to it
 * one step at a time. All access goes through read and write, which hold DB_LOCK for the whole
 * block, so calls never overlap. write also wraps its block in a single transaction.
 */
package com.sytalor.writer.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class YcDb(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // A fresh install already has every column and table that onUpgrade adds, so onUpgrade
        // never runs for it. Any new column must be added both here and as an upgrade step.
        db.execSQL("CREATE TABLE sessions(id TEXT PRIMARY KEY, title TEXT NOT NULL, mode TEXT NOT NULL, model TEXT NOT NULL, provider_id TEXT NOT NULL DEFAULT '', created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL, source TEXT NOT NULL DEFAULT 'local', ext_id TEXT, pinned INTEGER NOT NULL DEFAULT 0, archived INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE messages(id TEXT PRIMARY KEY, session_id TEXT NOT NULL, role TEXT NOT NULL, content TEXT NOT NULL DEFAULT '', reasoning TEXT NOT NULL DEFAULT '', reasoning_translated TEXT NOT NULL DEFAULT '', reasoning_ms INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL, model TEXT NOT NULL DEFAULT '', tokens_in INTEGER NOT NULL DEFAULT 0, tokens_out INTEGER NOT NULL DEFAULT 0, source TEXT NOT NULL DEFAULT 'local', sort_index INTEGER NOT NULL DEFAULT 0)")
        // This index covers queries that filter messages by session_id and order them by
        // sort_index, then created_at.
        db.execSQL("CREATE INDEX idx_msg_session ON messages(session_id, sort_index, created_at)")
        db.execSQL("CREATE TABLE memories(id TEXT PRIMARY KEY, scope TEXT NOT NULL, session_id TEXT, kind TEXT NOT NULL DEFAULT 'other', title TEXT NOT NULL, content TEXT NOT NULL, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL, source TEXT NOT NULL DEFAULT 'auto')")
        db.execSQL("CREATE INDEX idx_mem_scope ON memories(scope, session_id)")
        db.execSQL("CREATE TABLE providers(id TEXT PRIMARY KEY, name TEXT NOT NULL, base_url TEXT NOT NULL, kind TEXT NOT NULL DEFAULT 'deepseek', keys_json TEXT NOT NULL DEFAULT '[]', enabled INTEGER NOT NULL DEFAULT 1, priority INTEGER NOT NULL DEFAULT 0, novel_model TEXT NOT NULL DEFAULT '', tavern_model TEXT NOT NULL DEFAULT '')")
        db.execSQL("CREATE TABLE usage_log(id TEXT PRIMARY KEY, session_id TEXT NOT NULL DEFAULT '', model TEXT NOT NULL DEFAULT '', prompt_tokens INTEGER NOT NULL DEFAULT 0, completion_tokens INTEGER NOT NULL DEFAULT 0, cache_tokens INTEGER NOT NULL DEFAULT 0, channel TEXT NOT NULL DEFAULT 'apikey', cost REAL NOT NULL DEFAULT 0, created_at INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX idx_usage_time ON usage_log(created_at)")
        db.execSQL("CREATE TABLE characters(id TEXT PRIMARY KEY, name TEXT NOT NULL, emoji TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '', personality TEXT NOT NULL DEFAULT '', scenario TEXT NOT NULL DEFAULT '', greeting TEXT NOT NULL DEFAULT '', world_id TEXT, created_at INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE worlds(id TEXT PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL DEFAULT '', created_at INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE world_entries(id TEXT PRIMARY KEY, world_id TEXT NOT NULL, keys TEXT NOT NULL DEFAULT '', content TEXT NOT NULL DEFAULT '', enabled INTEGER NOT NULL DEFAULT 1, priority INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE import_log(ext_id TEXT PRIMARY KEY, kind TEXT NOT NULL DEFAULT '', imported_at INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE kv(k TEXT PRIMARY KEY, v TEXT NOT NULL DEFAULT '')")
        db.execSQL("CREATE TABLE recall_backup(id TEXT PRIMARY KEY, session_id TEXT NOT NULL, msg_id TEXT NOT NULL, role TEXT NOT NULL, content TEXT NOT NULL, created_at INTEGER NOT NULL, backup_at INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX idx_recall_backup_msg ON recall_backup(session_id, msg_id)")
    }

    /** 逐版本补列/补表；单步失败（如列已存在）忽略。 */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The steps add up by version. For example, a database at version 2 skips this step and
        // runs the steps for 3 and 4.
        if (oldVersion < 2) {
            // The failure is swallowed, so a column that already exists does not abort the upgrade
            // or block later steps.
            runCatching {
                db.execSQL("ALTER TABLE messages ADD COLUMN reasoning_translated TEXT NOT NULL DEFAULT ''")
            }
        }
        if (oldVersion < 3) {
            runCatching {
                db.execSQL("ALTER TABLE messages ADD COLUMN reasoning_ms INTEGER NOT NULL DEFAULT 0")
            }
        }
        if (oldVersion < 4) {
            runCatching {
                // IF NOT EXISTS makes this step harmless to repeat. The index is created in the
                // same runCatching block, so it is skipped if the table creation throws.
                db.execSQL("CREATE TABLE IF NOT EXISTS recall_backup(id TEXT PRIMARY KEY, session_id TEXT NOT NULL, msg_id TEXT NOT NULL, role TEXT NOT NULL, content TEXT NOT NULL, created_at INTEGER NOT NULL, backup_at INTEGER NOT NULL)")
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_recall_backup_msg ON recall_backup(session_id, msg_id)")
            }
        }
    }

    /**
     * This runs without a transaction. Because it holds DB_LOCK for the whole block, a slow read
     * delays every write.
     */
    fun read(block: (SQLiteDatabase) -> Unit) {
        synchronized(DB_LOCK) {
            block(readableDatabase)
        }
    }

    /** 在单个事务内执行 block；抛异常则回滚。 */
    fun write(block: (SQLiteDatabase) -> Unit) {
        // setTransactionSuccessful runs only if the block returns normally. Any exception rolls
        // back in endTransaction and then propagates to the caller.
        synchronized(DB_LOCK) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                block(db)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    companion object {
        const val DB_NAME = "sytalor.db"
        /**
         * Raising this triggers onUpgrade on existing databases. Each increment needs a matching
         * oldVersion step and the same change in onCreate.
         */
        const val DB_VERSION = 4

        /** read / write 共用的一把锁。 */
        private val DB_LOCK = Any()
    }
}
