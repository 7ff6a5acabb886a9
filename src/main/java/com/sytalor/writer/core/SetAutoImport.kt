/*
 * Stores the auto-import flag as the string "1" or "0" under auto_import.
 */
package com.sytalor.writer.core

suspend fun setAutoImport(on: Boolean) { Store.kvSet("auto_import", if (on) "1" else "0") }
