/*
 * Lists every screen the app can navigate to; the singleton objects carry no data, and only
 * ChatRoute carries a session id.
 */
package com.sytalor.writer.ui

/** 路由表；单对象路由是无状态单例. */
sealed class Route {
    object Home : Route()
    object Login : Route()
    object Settings : Route()
    object Persona : Route()
    object Onboard : Route()
    object About : Route()
    object Usage : Route()
    object Providers : Route()
    object Tavern : Route()
    object Memory : Route()
    object License : Route()
    object Data : Route()
    /**
     * Being a data class, two ChatRoutes with the same id compare equal.
     */
    data class ChatRoute(val id: String) : Route()
}
