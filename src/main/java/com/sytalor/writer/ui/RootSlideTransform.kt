/*
 * Builds the AnimatedContent transition between routes. Entering Settings uses a fixed-distance
 * slide with custom easings over 300 ms. Other targets use a 280 ms slide based on width, and
 * forwardState chooses its direction. forwardState is read only when the transition is built, so
 * it must hold the intended direction before the target route changes.
 */
package com.sytalor.writer.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.togetherWith
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/**
 * settingsSlideDx is a fixed pixel distance used only for Settings. For example, 120 makes
 * Settings enter from +120 while the old screen exits to -120.
 */
internal class RootSlideTransform(
    private val settingsSlideDx: Int,
    private val forwardState: MutableState<Boolean>,
) : (@JvmSuppressWildcards AnimatedContentTransitionScope<*>) -> ContentTransform {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: AnimatedContentTransitionScope<*>): ContentTransform {
        // This cast is unchecked, so the spec is valid only for content keyed by Route.
        val transform = scope as AnimatedContentTransitionScope<Route>
        // The settings screen gets its own fade and slide; other routes slide by navigation direction
        return if (transform.targetState is Route.Settings) {
            (fadeIn(tween(300, easing = SettingsFadeInEasing), 0f) + slideInHorizontally(
                tween(300, easing = SettingsSlideInEasing),
                EnterSlideOffset(settingsSlideDx)
            )) togetherWith
                (fadeOut(tween(300, easing = SettingsFadeOutEasing), 0f) + slideOutHorizontally(
                    tween(300, easing = SettingsSlideOutEasing),
                    ExitSlideOffset(settingsSlideDx)
                ))
        } else {
            // Forward with width 900: the new screen enters from +900 and the old one exits to
            // -300. Back: the new screen enters from -900 and the old one exits to +900.
            val goingForward = forwardState.value
            // Only this branch adds SizeTransform(clip = false), so content is not clipped while
            // the size animates. The Settings branch keeps the default size transform.
            if (goingForward) {
                (slideInHorizontally(tween(280), SlideIdentity) + fadeIn(tween(280), 0f)) togetherWith
                    (slideOutHorizontally(tween(280), SlideNegateThird) + fadeOut(tween(280), 0f))
            } else {
                (slideInHorizontally(tween(280), SlideNegate) + fadeIn(tween(280), 0f)) togetherWith
                    (slideOutHorizontally(tween(280), BackExitSlideOffset) + fadeOut(tween(280), 0f))
            }.let { t -> with(scope) { t using SizeTransform(clip = false) } }
        }
    }
}
