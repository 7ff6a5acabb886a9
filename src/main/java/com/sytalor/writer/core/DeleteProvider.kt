/*
 * Deletes a provider, then replaces the provider list with Store's current one.
 */
package com.sytalor.writer.core

suspend fun deleteProvider(id: String) { Store.deleteProvider(id); AppState._providers.value = Store.providers() }
