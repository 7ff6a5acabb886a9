package com.sytalor.writer.ui

/** 路由表；单对象路由是无状态单例. */
sealed class R {
    object Home : R()
    object Login : R()
    object Settings : R()
    object Persona : R()
    object Onboard : R()
    object About : R()
    object Usage : R()
    object Providers : R()
    object Tavern : R()
    object Memory : R()
    object License : R()
    object Data : R()
    /**
     * This is the only route that carries data, and two ChatRoutes with the same id are equal.
     */
    data class ChatRoute(val id: String) : R()
}
