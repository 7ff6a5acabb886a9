/*
 * Saves a copy of the given session with the new model and makes that copy current.
 */
package com.sytalor.writer.core

suspend fun setSessionModel(cur: Session, model: String) {
    val s = cur.copy(model = model)
    Store.upsertSession(s); AppState._current.value = s
}
