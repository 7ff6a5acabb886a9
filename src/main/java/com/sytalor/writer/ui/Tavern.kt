/*
 * Renders the tavern screen, which lists character cards and world books and switches between the
 * two lists with a local tab string. A card's 开始对话 link starts a chat with that card, while the
 * card itself, its 编辑 link, the top-bar action and world rows raise flags held in TavernScreen. Each
 * flag shows its own dialog. The dialogs write through AppState save and delete calls and then clear
 * their flag. WorldDialog asks AppState to load the entries for its book, but it lists whatever
 * entries the caller passes in, so the caller must supply that book's list.
 */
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sytalor.writer.core.AppState
import com.sytalor.writer.core.CharacterCard
import com.sytalor.writer.core.Ids
import com.sytalor.writer.core.WorldBook
import com.sytalor.writer.core.WorldEntry

// 角色卡与设定库（酒馆）。两个 tab：角色卡列表 / 世界书列表。
// 角色卡点开就能编辑全部字段。世界书点开看条目，新条目写成「关键词|内容」。

@Composable
fun TavernScreen(
    characters: List<CharacterCard>,
    worlds: List<WorldBook>,
    entries: List<WorldEntry>,
    onBack: () -> Unit,
    onStartChat: (String) -> Unit,
) {
    // The only check is equality with "chars", so any other value shows the world-book branch.
    val tabState = remember { mutableStateOf("chars") }   // chars | worlds
    var tab by tabState
    // A non-null editChar opens the editor for that card, and a non-null worldTarget opens that
    // book's entry dialog. These four values are independent, and each one that is set composes
    // its own dialog below the column.
    val editCharState = remember { mutableStateOf<CharacterCard?>(null) }
    val addCharState = remember { mutableStateOf(false) }
    val addWorldState = remember { mutableStateOf(false) }
    val worldTargetState = remember { mutableStateOf<WorldBook?>(null) }
    var editChar by editCharState
    var addChar by addCharState
    val addWorld by addWorldState
    var worldTarget by worldTargetState

    Column(Modifier.fillMaxSize().background(Yc.bg)) {
        TopBar("角色与设定", onBack) {
            Text(
                if (tab == "chars") "新角色" else "新世界书",
                // The same top-bar action creates a card or a world book, depending on which
                // tab is active when it is tapped.
                modifier = Modifier.clickable(onClick = TavernTabAddAction(tabState, addCharState, addWorldState))
                    .padding(horizontal = 14.dp),
                color = Yc.primary, style = MaterialTheme.typography.bodySmall,
            )
        }
        // 两个子 tab
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(
                "角色卡",
                color = if (tab == "chars") Yc.text else Yc.textFaint,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable { tab = "chars" }.padding(vertical = 4.dp),
            )
            Spacer(Modifier.width(18.dp))
            Text(
                "世界书",
                color = if (tab == "worlds") Yc.text else Yc.textFaint,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable { tab = "worlds" }.padding(vertical = 4.dp),
            )
        }
        DividerLine()

        if (tab == "chars") {
            // The hint is drawn above the list, not instead of it. The LazyColumn below is still
            // composed, holding only its trailing spacer.
            if (characters.isEmpty()) {
                Text(
                    "还没有角色卡。建一张卡，写清楚他是谁、怎么说话，酒馆模式就会按这个演。",
                    modifier = Modifier.padding(24.dp),
                    color = Yc.textFaint, style = MaterialTheme.typography.bodySmall,
                )
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // 开始对话 makes a tavern session for the card and hands its id on; tapping the card
                // or its 编辑 link opens the editor.
                items(characters.size, contentType = TavernItemsContentType(TavernItemsNullContentType, characters)) {
                    TavernItemContent(characters, editCharState, onStartChat)(this, it)
                }
                // An 80dp spacer follows the last card so it can scroll clear of the screen
                // bottom. The world-book list has no such spacer.
                item { Spacer(Modifier.height(80.dp)) }
            }
        } else {
            if (worlds.isEmpty()) {
                Text(
                    "世界书用来存世界观条目：地名、势力、规则。对话里提到关键词时自动带上。",
                    modifier = Modifier.padding(24.dp),
                    color = Yc.textFaint, style = MaterialTheme.typography.bodySmall,
                )
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // Tapping a book sets worldTarget, which opens the entry dialog.
                items(worlds.size) { WorldBookItem(worlds, worldTargetState)(this, it) }
            }
        }
    }

    // 编辑角色对话框
    val cc = editChar
    // Copying editChar into a local val allows the smart cast to non-null. It also makes onDelete
    // capture the id of the card being edited.
    if (cc != null) {
        CharacterDialog(
            card = cc,
            onDismiss = { editChar = null },
            onSave = { c -> AppState.saveCharacter(c); editChar = null },
            onDelete = { AppState.deleteCharacter(cc.id); editChar = null },
        )
    }
    if (addChar) {
        // Builds an empty card with a prefixed id from Ids.new and a creation time from
        // Ids.now(). Passing onDelete = null hides the delete link, since the card is not stored
        // yet.
        val blank = remember { CharacterCard(id = Ids.new("c"), name = "", createdAt = Ids.now()) }
        CharacterDialog(
            card = blank,
            onDismiss = { addChar = false },
            onSave = { c -> AppState.saveCharacter(c); addChar = false },
            onDelete = null,
        )
    }
    if (addWorld) {
        // name and desc are remembered inside the if, so they leave composition when the dialog
        // closes. The next new world book therefore starts with empty fields.
        val name = remember { mutableStateOf("") }
        val desc = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = CloseAddWorld(addWorldState),
            confirmButton = {
                TextButton(onClick = SaveWorld(name, desc, addWorldState)) { Text("建好") }
            },
            dismissButton = { TextButton(onClick = CloseAddWorld(addWorldState)) { Text("先不了") } },
            title = { Text("新世界书") },
            text = {
                Column {
                    YcField(name.value, NameInput(name), "名称")
                    Spacer(Modifier.height(10.dp))
                    YcField(desc.value, DescInput(desc), "一句话说明", singleLine = false, minHeight = 80)
                }
            },
        )
    }
    // worldTarget is read again after the null check, which is why !! is needed here instead of a
    // smart cast.
    if (worldTarget != null) {
        WorldDialog(world = worldTarget!!, entries = entries, onDismiss = { worldTarget = null })
    }
}

/**
 * Edits the six text fields of a card in local state and hands back card.copy with every field
 * replaced, trimmed; a blank name saves nothing. Closing the dialog after save or delete is left
 * to the caller's callbacks.
 */
@Composable
private fun CharacterDialog(
    card: CharacterCard,
    onDismiss: () -> Unit,
    onSave: (CharacterCard) -> Unit,
    onDelete: (() -> Unit)?,
) {
    // Keying remember on card.id reinitialises all six fields whenever a card with a different id
    // is passed in. A different card therefore never shows the previous card's edits.
    val name = remember(card.id) { mutableStateOf(card.name) }
    val emoji = remember(card.id) { mutableStateOf(card.emoji) }
    val desc = remember(card.id) { mutableStateOf(card.description) }
    val personality = remember(card.id) { mutableStateOf(card.personality) }
    val scenario = remember(card.id) { mutableStateOf(card.scenario) }
    val greeting = remember(card.id) { mutableStateOf(card.greeting) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = CharacterDialogSaveAction(onSave, card, name, emoji, desc, personality, scenario, greeting),
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("先不了") } },
        title = { Text("角色设定") },
        text = {
            // 固定高度，内容自己滚
            Column(Modifier.height(420.dp).verticalScrollSafe()) {
                YcField(name.value, CharacterDialogNameChange(name), "名字")
                Spacer(Modifier.height(8.dp))
                YcField(emoji.value, CharacterDialogEmojiChange(emoji), "头像字符，例如 \uD83D\uDDE1")
                Spacer(Modifier.height(8.dp))
                YcField(desc.value, CharacterDialogDescChange(desc), "身份与外貌", singleLine = false, minHeight = 80)
                Spacer(Modifier.height(8.dp))
                YcField(personality.value, CharacterDialogPersonalityChange(personality), "性格与说话方式", singleLine = false, minHeight = 80)
                Spacer(Modifier.height(8.dp))
                YcField(scenario.value, CharacterDialogScenarioChange(scenario), "默认场景", singleLine = false, minHeight = 60)
                Spacer(Modifier.height(8.dp))
                YcField(greeting.value, CharacterDialogGreetingChange(greeting), "开场白", singleLine = false, minHeight = 80)
                // The delete link shows only when a delete callback is given. TavernScreen passes
                // one only when editing an existing card.
                if (onDelete != null) {
                    Spacer(Modifier.height(10.dp))
                    Text("删除这张卡", color = Yc.danger, style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.clickable(onClick = CharacterDialogDeleteAction(onDelete)))
                }
            }
        },
    )
}

/**
 * Shows one world book's entries, appends new ones and edits or deletes listed ones. The draft line
 * is split into keys and content at "|" by SaveEntry. Entries are loaded through AppState once per
 * world id, and the list shown is the entries parameter.
 */
@Composable
private fun WorldDialog(
    world: WorldBook,
    entries: List<WorldEntry>,
    onDismiss: () -> Unit,
) {
    val draft = remember { mutableStateOf("") }   // 新条目：关键词|内容
    var editing by remember { mutableStateOf<WorldEntry?>(null) }   // 点了哪条就改哪条
    // Keyed on world.id, the load runs when the dialog first appears and again only if a different
    // book is passed in.
    LaunchedEffect(world.id) { AppState.loadEntries(world.id) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("好了") } },
        dismissButton = {
            TextButton(onClick = { AppState.deleteWorld(world.id); onDismiss() }) { Text("删除世界书", color = Yc.danger) }
        },
        title = { Text(world.name) },
        text = {
            Column(Modifier.height(400.dp).verticalScrollSafe()) {
                Text(
                    "条目格式：关键词（逗号分隔）+ 内容。对话里出现关键词就会带上这条设定。",
                    color = Yc.textFaint, style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(10.dp))
                // Each line shows the keys, or （常驻） when they are blank, followed by the first 40
                // characters of the content. For example, keys "" with content "天下分九州…" shows as
                // "（常驻） → 天下分九州…".
                // Tapping a line puts it back in the field for editing; 删除 removes it.
                entries.forEach { e ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            (e.keys.ifBlank { "（常驻）" }) + " → " + e.content.take(40),
                            color = Yc.textDim, style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f).clickable { editing = e; draft.value = e.keys + "|" + e.content }
                                .padding(vertical = 4.dp),
                        )
                        Text("删除", color = Yc.danger, style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.clickable { AppState.deleteEntry(e.id, world.id) }.padding(horizontal = 6.dp))
                    }
                }
                Spacer(Modifier.height(12.dp))
                YcField(draft.value, EntryDraftInput(draft), "新增：关键词|内容", singleLine = false, minHeight = 60)
                Spacer(Modifier.height(8.dp))
                Text(if (editing == null) "添加条目" else "保存条目", color = Yc.primary, style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.clickable {
                        SaveEntry(world, draft, editing?.id ?: Ids.new("e"))()
                        // SaveEntry clears the draft only after a save; then the edit is done too.
                        if (draft.value.isEmpty()) editing = null
                    })
            }
        },
    )
}

@Composable
private fun Modifier.verticalScrollSafe(): Modifier =
    verticalScroll(rememberScrollState())
