package com.sytalor.writer.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the write on the IO dispatcher, keeping database work off the caller's thread.
 */
suspend fun deleteCharacter(id: String): Unit =
    withContext(Dispatchers.IO) { Store.db().write(deleteCharacterWriter(id)) }
