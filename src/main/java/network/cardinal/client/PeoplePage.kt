package network.cardinal.client

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** The people list: conversations, groups and what waits for an answer. */
@Composable
fun PeoplePage(app: AppModel) {
    var picking by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            PeopleBar(app, onNewGroup = { picking = true })
            LazyColumn(Modifier.fillMaxSize()) {
                // What another app shared goes to the chat opened next.
                val shared = app.incoming
                if (shared != null && (shared.uris.isNotEmpty() || shared.text.isNotBlank())) item {
                    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("Choose a chat to share with", Modifier.weight(1f))
                            TextButton(onClick = { app.incoming = null }) { Text("Don't share") }
                        }
                    }
                }
                items(app.waiting) { w -> WaitingCard(app, w) }
                if (app.rejoin.isNotEmpty()) item {
                    Text(GROUPS_YOU_LEFT, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), style = MaterialTheme.typography.titleSmall)
                }
                items(app.rejoin) { r ->
                    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "${r.name} · ${pluralStringResource(R.plurals.people, r.members, r.members)}",
                                Modifier.weight(1f),
                            )
                            TextButton(onClick = { app.rejoinGroup(r) }) { Text(REJOIN) }
                        }
                    }
                }
                if (app.keptChanges.isNotEmpty()) {
                    item {
                        Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                            Column(Modifier.padding(12.dp)) {
                                app.keptChanges.forEach { k ->
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(keptChangeLine(k), Modifier.weight(1f))
                                        if (k.canUndo) TextButton(onClick = { app.undoKept(k) }) { Text(k.undo) }
                                    }
                                }
                                TextButton(onClick = { app.keptSeen(app.keptChanges) }) { Text("OK") }
                            }
                        }
                    }
                }
                item { CallRows(app) }
                if (app.chats.isEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.no_chats_yet),
                            Modifier.fillMaxWidth().padding(24.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                items(app.chats, key = { it.id.key }) { p ->
                    PersonRow(p) { app.openConversation(p.id) }
                    HorizontalDivider()
                }
            }
        }
        ExtendedFloatingActionButton(
            onClick = { app.show(Screen.Add()) },
            icon = { Icon(Icons.Filled.Add, contentDescription = null) },
            text = { Text(stringResource(R.string.new_chat)) },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        )
    }
    if (picking) {
        PickPeople(
            app = app,
            title = stringResource(R.string.new_group),
            button = "Make the group",
            many = true,
            allowInvite = false,
            eligible = app.people.filter { !it.isGroup },
            onPick = { name, who -> picking = false; app.newGroup(name, who) },
            onDismiss = { picking = false },
        )
    }
}

/** The list's title, with the menu of where to go from it. */
@Composable
private fun PeopleBar(app: AppModel, onNewGroup: () -> Unit) {
    var open by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.chats), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        Box {
            IconButton(onClick = { open = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.more_options))
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                val go = { then: () -> Unit -> { open = false; then() } }
                DropdownMenuItem(text = { Text(stringResource(R.string.new_group)) }, onClick = go(onNewGroup))
                DropdownMenuItem(text = { Text(stringResource(R.string.invite_someone)) }, onClick = go { app.show(Screen.Add(invite = true)) })
                DropdownMenuItem(text = { Text(stringResource(R.string.use_an_invitation)) }, onClick = go { app.show(Screen.Add()) })
                DropdownMenuItem(text = { Text(stringResource(R.string.files)) }, onClick = go { app.show(Screen.Files) })
                DropdownMenuItem(text = { Text(stringResource(R.string.settings)) }, onClick = go { app.show(Screen.Settings) })
            }
        }
    }
}

/** Something that waits for an answer: its lines, and a button per answer. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WaitingCard(app: AppModel, w: Waiting) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            w.lines.forEach { Text(it) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                w.answers.forEach { a -> TextButton(onClick = { app.answer(w, a) }) { Text(a.words) } }
            }
        }
    }
}

/** One conversation in the list: who, the last thing said and when, and how much is unread. */
@Composable
private fun PersonRow(p: Person, onOpen: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(p.initial, 44, p.picture)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(p.name, fontWeight = if (p.unread > 0) FontWeight.Bold else null, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val under = if (p.isGroup && p.preview.isEmpty()) pluralStringResource(R.plurals.people, p.members, p.members) else p.preview
            if (under.isNotEmpty()) {
                Text(under, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            p.lastTime?.let { Text(whenShort(it), style = MaterialTheme.typography.bodySmall) }
            if (p.unread > 0) {
                Text(
                    pluralStringResource(R.plurals.unread, p.unread, p.unread),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
