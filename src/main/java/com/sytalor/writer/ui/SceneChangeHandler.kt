/*
 * Stores each edited scene text, unchanged, into the MutableState given at construction.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState

internal class SceneChangeHandler(
    private val sceneDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        sceneDelegate.value = it
    }
}
