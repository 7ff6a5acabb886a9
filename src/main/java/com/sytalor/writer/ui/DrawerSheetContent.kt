/*
 * Wraps DrawerContent so that each navigation tap also starts closing the drawer in the given
 * coroutine scope. New chat gets the current mode and an empty string. Rename, delete and pin are
 * passed through unchanged, so they leave the drawer open.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import com.sytalor.writer.core.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drawer sheet body: every navigation action closes the drawer before running its callback.
@Composable
internal fun ColumnScope.DrawerSheetContent(
    sessions: List<Session>,
    onRename: (Session) -> Unit,
    onDelete: (Session) -> Unit,
    onPin: (Session, Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    onOpen: (String) -> Unit,
    drawerState: DrawerState,
    onNewChat: (String, String) -> Unit,
    mode: String,
    onSettings: () -> Unit,
    onMemory: () -> Unit,
    onImport: () -> Unit,
    onTavern: () -> Unit,
) {
    // Because launch returns at once, each wrapped callback runs in the same tap while
    // drawerState.close() animates in its coroutine, and nothing waits for the close to finish.
    DrawerContent(
        sessions = sessions,
        onOpenSession = { id ->
            coroutineScope.launch { drawerState.close() }
            onOpen(id)
        },
        onNewChat = { coroutineScope.launch { drawerState.close() }; onNewChat(mode, "") },
        onSettings = { coroutineScope.launch { drawerState.close() }; onSettings() },
        onMemory = { coroutineScope.launch { drawerState.close() }; onMemory() },
        onImport = { coroutineScope.launch { drawerState.close() }; onImport() },
        onTavern = { coroutineScope.launch { drawerState.close() }; onTavern() },
        onRename = onRename,
        onDelete = onDelete,
        onPin = onPin,
    )
}
