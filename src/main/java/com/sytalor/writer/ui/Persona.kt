package com.sytalor.writer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.PersonaWorldEntry
import com.sytalor.writer.domain.PersonaEngine
import kotlinx.coroutines.launch

// 人设：人设卡（八个字段）、每个门的默认卡与段落、人设世界条目、导入。状态自己从 PersonaEngine 读。

@Composable
fun PersonaScreen(onBack: () -> Unit) {
    val cards = remember { mutableStateOf<List<PersonaEngine.Card>>(emptyList()) }
    val world = remember { mutableStateOf<List<PersonaWorldEntry>>(emptyList()) }
    val defaults = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val sections = remember { mutableStateOf<Map<String, List<String>>>(emptyMap()) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { personaScreenRefresh(cards, world, defaults, sections) }
    var tab by remember { mutableStateOf("cards") }   // cards | doors | world | import

    // 人设卡表单：editing 为 null 时是新卡
    var formOpen by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<PersonaEngine.Card?>(null) }
    val name = remember { mutableStateOf("") }
    val scene = remember { mutableStateOf("") }
    val self = remember { mutableStateOf("") }
    val personality = remember { mutableStateOf("") }
    val speech = remember { mutableStateOf("") }
    val never = remember { mutableStateOf("") }
    val greeting = remember { mutableStateOf("") }
    val examples = remember { mutableStateOf("") }
    fun openForm(c: PersonaEngine.Card?) {
        editing = c; formOpen = true
        val f = c ?: PersonaEngine.Card()
        name.value = f.name; scene.value = f.scene; self.value = f.self; personality.value = f.personality
        speech.value = f.speechHabits; never.value = f.neverSay; greeting.value = f.greeting; examples.value = f.examples
    }

    // 门
    val expanded = remember { mutableStateOf("") }
    val doors = PersonaEngine.PRIMARY_DOORS
    val onSetDefault: (String, String) -> Unit = { door, id ->
        scope.launch { applyDefault(door, id); personaScreenRefresh(cards, world, defaults, sections) }
    }
    val onToggleSection: (String, String) -> Unit = { door, key ->
        val cur = sections.value[door] ?: emptyList()
        scope.launch {
            applySections(door, if (key in cur) cur - key else cur + key)
            personaScreenRefresh(cards, world, defaults, sections)
        }
    }

    // 世界条目编辑：worldEditing 为 null 时是新条目
    var worldEditing by remember { mutableStateOf<PersonaWorldEntry?>(null) }
    val keys = remember { mutableStateOf("") }
    val content = remember { mutableStateOf("") }
    val always = remember { mutableStateOf(false) }
    val enabled = remember { mutableStateOf(true) }

    // 导入
    val raw = remember { mutableStateOf("") }
    val preview = remember { mutableStateOf<PersonaEngine.Card?>(null) }
    val error = remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar("人设", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
            listOf("cards" to "人设卡", "doors" to "默认", "world" to "世界", "import" to "导入").forEach { (k, t) ->
                Text(
                    t,
                    color = if (tab == k) Yc.text else Yc.textFaint,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable { tab = k }.padding(vertical = 4.dp),
                )
                Spacer(Modifier.width(18.dp))
            }
        }
        DividerLine()

        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            item { Spacer(Modifier.height(12.dp)) }
            when (tab) {
                "cards" -> if (formOpen) {
                    item {
                        with(PersonaItemContent(name, scene, self, personality, speech, never, greeting, examples)) { Content() }
                        Spacer(Modifier.height(12.dp))
                        PersonaPrimaryButton("保存") {
                            val card = (editing ?: PersonaEngine.Card(id = Ids.new("p"))).copy(
                                name = name.value.trim(), scene = scene.value.trim(), self = self.value.trim(),
                                personality = personality.value.trim(), speechHabits = speech.value.trim(),
                                neverSay = never.value.trim(), greeting = greeting.value.trim(), examples = examples.value.trim(),
                            )
                            val isNew = editing == null
                            scope.launch {
                                if (isNew) addCard(card, cards, world, defaults, sections)
                                else updateCard(card, cards, world, defaults, sections)
                            }
                            formOpen = false
                        }
                        Row(Modifier.padding(vertical = 12.dp)) {
                            Text("先不了", color = Yc.textDim, style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.clickable { formOpen = false })
                            val c = editing
                            if (c != null) {
                                Spacer(Modifier.width(18.dp))
                                Text("删除这张人设卡", color = Yc.danger, style = MaterialTheme.typography.labelSmall,
                                    modifier = Modifier.clickable {
                                        scope.launch { removeCard(c.id, cards, world, defaults, sections) }
                                        formOpen = false
                                    })
                            }
                        }
                    }
                } else {
                    item { PersonaPrimaryButton("新建人设卡") { openForm(null) } }
                    items(cards.value) { c ->
                        Column(Modifier.fillMaxWidth().clickable { openForm(c) }.padding(vertical = 12.dp)) {
                            Text(c.name.ifBlank { "（未命名）" }, color = Yc.text, style = MaterialTheme.typography.bodyMedium)
                            Text(c.self.take(40), color = Yc.textFaint, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                        }
                        DividerLine()
                    }
                }
                "doors" -> items(doors.size, contentType = DoorsTabItemsContentTypeLookup(DoorsTabItemsNullContentType, doors)) {
                    DoorsTabItemContent(doors, cards.value, defaults.value, sections.value, onSetDefault, onToggleSection, expanded)(this, it)
                }
                "world" -> {
                    items(world.value) { e ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                (e.keys.ifBlank { "（常驻）" }) + " → " + e.content.take(40),
                                color = if (e.enabled) Yc.text else Yc.textFaint, style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.weight(1f).clickable {
                                    worldEditing = e; keys.value = e.keys; content.value = e.content
                                    always.value = e.always; enabled.value = e.enabled
                                },
                            )
                            Text("删除", color = Yc.danger, style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.clickable {
                                    scope.launch { deleteWorldEntry(world, e, cards, defaults, sections) }
                                }.padding(horizontal = 6.dp))
                        }
                        DividerLine()
                    }
                    item {
                        Spacer(Modifier.height(12.dp))
                        PersonaSurface { WorldEditorFields(keys, content, always, enabled) }
                        Spacer(Modifier.height(12.dp))
                        PersonaPrimaryButton(if (worldEditing == null) "添加条目" else "保存条目") {
                            val old = worldEditing
                            val next = (old ?: PersonaWorldEntry(id = Ids.new("pw"))).copy(
                                keys = keys.value.trim(), content = content.value.trim(),
                                always = always.value, enabled = enabled.value,
                            )
                            scope.launch {
                                if (old == null) saveEntryAndRefresh(next, world, cards, defaults, sections)
                                else ReplaceWorldEntry(world, old, cards, defaults, sections, next)()
                            }
                            worldEditing = null; keys.value = ""; content.value = ""; always.value = false; enabled.value = true
                        }
                        Spacer(Modifier.height(12.dp))
                    }
                }
                else -> item {
                    with(ImportTabItem(raw, preview, error) { c ->
                        scope.launch { addCard(c, cards, world, defaults, sections) }
                    }) { Content() }
                }
            }
            item { Spacer(Modifier.height(80.dp)) }
        }
    }
}
