/*
 * Suspend callback that opens the session named by its route; the scope argument is ignored.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.AppState
import kotlinx.coroutines.CoroutineScope

class OpenRouteSession(private val route: Route) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The route must be a ChatRoute; any other route makes this cast throw ClassCastException.
        AppState.openSession((route as Route.ChatRoute).id)
    }
}
