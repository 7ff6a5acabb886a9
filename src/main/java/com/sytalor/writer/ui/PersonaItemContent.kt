/*
 * Shows the persona form as one lazy-list item wrapped in a PersonaSurface. The eight state
 * holders pass through unchanged, so edits land in the caller's state.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PersonaItemContent(
    private val nameDelegate: MutableState<String>,
    private val sceneDelegate: MutableState<String>,
    private val selfDelegate: MutableState<String>,
    private val personalityDelegate: MutableState<String>,
    private val speechDelegate: MutableState<String>,
    private val neverDelegate: MutableState<String>,
    private val greetingDelegate: MutableState<String>,
    private val examplesDelegate: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        PersonaSurface {
            // A new PersonaFormContent is built on every recomposition. It holds only references,
            // and its handlers are remembered inside it.
            PersonaFormContent(
                nameDelegate = nameDelegate,
                sceneDelegate = sceneDelegate,
                selfDelegate = selfDelegate,
                personalityDelegate = personalityDelegate,
                speechDelegate = speechDelegate,
                neverDelegate = neverDelegate,
                greetingDelegate = greetingDelegate,
                examplesDelegate = examplesDelegate,
            ).Content()
        }
    }
}
