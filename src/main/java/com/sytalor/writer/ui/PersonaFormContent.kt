/*
 * Lays out eight persona text fields in a padded, evenly spaced column. Each field shows the value
 * of one of the eight MutableState holders passed in. Each field writes edits back through a
 * matching change-handler object, so the form keeps no state of its own. The caller owns the
 * holders and receives every keystroke as it happens.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The handlers below are remembered without keys, so they keep the holders seen in the first
 * composition. The same holder instances are expected on every later recomposition.
 */
internal class PersonaFormContent(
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
    fun Content() {
        // Reading the holders by delegation inside a composable subscribes it to them, so an edit
        // to any field shows up here as the new value on the next recomposition.
        var name by nameDelegate
        var scene by sceneDelegate
        var self by selfDelegate
        var personality by personalityDelegate
        var speech by speechDelegate
        var neverSay by neverDelegate
        var greeting by greetingDelegate
        var examples by examplesDelegate

        // Fields stack top to bottom, 12 dp apart, inside 16 dp of padding, aligned to the start
        // edge.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // remember keeps one handler object per field, so every recomposition passes the same
            // callback. Only the name field is single-line, and the scene field sets neither
            // option. The other six pass a minHeight between 100 and 140.
            PersonaField("角色名", name, remember { NameChangeHandler(nameDelegate) }, "例如：沉稳的编辑", singleLine = true)
            PersonaField(
                "场景 / 身份",
                scene,
                remember { SceneChangeHandler(sceneDelegate) },
                "例如：民国北平的一家茶馆",
            )
            PersonaField("自述", self, remember { SelfChangeHandler(selfDelegate) }, "我是谁", minHeight = 120)
            PersonaField(
                "性格",
                personality,
                remember { PersonalityChangeHandler(personalityDelegate) },
                "性格特点",
                minHeight = 110,
            )
            PersonaField(
                "口癖",
                speech,
                remember { SpeechChangeHandler(speechDelegate) },
                "常说的话 / 语气",
                minHeight = 100,
            )
            PersonaField(
                "不会说的话",
                neverSay,
                remember { NeverChangeHandler(neverDelegate) },
                "禁止说的话（防角色漂移）",
                minHeight = 100,
            )
            PersonaField(
                "开场白",
                greeting,
                remember { GreetingChangeHandler(greetingDelegate) },
                "第一句话怎么说",
                minHeight = 110,
            )
            PersonaField(
                "对话示例",
                examples,
                remember { ExamplesChangeHandler(examplesDelegate) },
                "一段示例对话",
                minHeight = 140,
            )
        }
    }
}
