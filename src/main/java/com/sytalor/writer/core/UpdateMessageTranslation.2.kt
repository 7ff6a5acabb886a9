package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moves the database write onto the IO dispatcher, off the caller's thread.
 */
suspend fun updateMessageTranslation(text: String, id: String): Unit = withContext(Dispatchers.IO) {
    Store.db().write(messageTranslationWrite(text, id))
}
