/*
 * Upserts a provider, then replaces the provider state with the full list read back from the
 * store.
 */
package com.sytalor.writer.core

suspend fun saveProvider(provider: Provider) { Store.upsertProvider(provider); AppState._providers.value = Store.providers() }
