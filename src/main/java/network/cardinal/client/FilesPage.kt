/*
 * Shows one folder, app.path, as a bar over a lazy list of entries from app.files, each row with
 * its own action menu. The page owns MutableState holders that FileActionsMenu writes. Each
 * holder, once non-null, opens its dialog after the column, and that dialog's close sets it back
 * to null. Saving a copy goes through the system create-document picker and adding a file through
 * the get-content picker; both results are handed to AppModel. The dialogs that change things
 * close themselves before calling the AppModel method that does the work.
 */
package network.cardinal.client

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** The files screen: one folder and what it holds, with what can be done to each entry. */
@Composable
fun FilesPage(app: AppModel) {
    // Passed to FileActionsMenu.
    val context = LocalContext.current
    // The states FileActionsMenu sets, each watched by a dialog below.
    val acting = remember { mutableStateOf<String?>(null) }
    // The path being saved while the create-document picker is open; the launcher's callback reads
    // it and clears it.
    val savingAs = remember { mutableStateOf<String?>(null) }
    // The path of the file offered as someone's picture; opens PictureForDialog.
    val picturing = remember { mutableStateOf<String?>(null) }
    // The entry whose versions are listed.
    val versionsOf = remember { mutableStateOf<FileEntry?>(null) }
    // The entry being shared; opens ShareDialog.
    val sharing = remember { mutableStateOf<FileEntry?>(null) }
    // The path of the file being moved; opens MoveDialog.
    val moving = remember { mutableStateOf<String?>(null) }
    // The entry being renamed.
    val renaming = remember { mutableStateOf<FileEntry?>(null) }
    // The entry awaiting delete confirmation.
    val deleting = remember { mutableStateOf<FileEntry?>(null) }
    // Set by the bar's New folder item.
    var naming by remember { mutableStateOf(false) }
    // Set by the bar's Recently deleted item.
    var deletedShown by remember { mutableStateOf(false) }
    // Where the person chose to save a copy; nothing is saved when they turn it down.
    val saveTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val at = savingAs.value
        // Cleared before the check, so a cancelled picker, which gives a null uri, still leaves
        // nothing pending.
        savingAs.value = null
        // The suggested name is the last segment: saving "Trips/map.png" offers "map.png".
        if (at != null && uri != null) app.saveAs(at, at.substringAfterLast('/'), uri)
    }
    // Only a single item is picked; it is wrapped in a list for addFrom.
    val addFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) app.addFrom(listOf(uri))
    }
    // path and place are read once per composition and handed to the bar and dialogs, so they all
    // work from the same folder.
    val path = app.path
    val place = app.place
    Column(Modifier.fillMaxSize()) {
        FilesBar(app, path, place, onAdd = { addFile.launch("*/*") }, onNewFolder = { naming = true }, onDeleted = { deletedShown = true })
        app.note?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 4.dp).clickable { app.clearNote() }) }
        // The empty note sits above the list, which is still laid out.
        if (app.files.isEmpty()) {
            Text(
                "Nothing here yet",
                Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by name, which LazyColumn needs to be unique within app.files.
            items(app.files, key = { it.name }) { entry ->
                val at = joined(path, entry.name)
                // A tap on the row opens the entry; the trailing block fills the row's menu slot.
                FileRow(app, entry, at, onOpen = { app.open(entry) }) {
                    Box {
                        // acting holds one name, so at most one entry's menu is open at a time.
                        IconButton(onClick = { acting.value = entry.name }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = "More options for ${entry.name}")
                        }
                        // The menu shows while acting names this entry; dismissing clears it.
                        DropdownMenu(expanded = acting.value == entry.name, onDismissRequest = { acting.value = null }) {
                            // FileActionsMenu gets every holder and the save launcher, and Content
                            // runs with it as receiver.
                            with(
                                FileActionsMenu(
                                    app, entry, context, at, saveTo, acting, savingAs, picturing, versionsOf,
                                    sharing, moving, renaming, deleting,
                                )
                            ) { Content() }
                        }
                    }
                }
            }
        }
    }
    // The path is rebuilt from the current folder, and the place's conversation goes with it.
    versionsOf.value?.let { e ->
        VersionsDialog(app, joined(path, e.name), e.name, place.conversation) { versionsOf.value = null }
    }
    // Closing sets deletedShown back to false.
    if (deletedShown) DeletedDialog(app, path) { deletedShown = false }
    sharing.value?.let { e -> ShareDialog(app, joined(path, e.name), e.name) { sharing.value = null } }
    picturing.value?.let { at -> PictureForDialog(app, at) { picturing.value = null } }
    moving.value?.let { at -> MoveDialog(app, at) { moving.value = null } }
    // renameFile receives the new name first and the old one second, inside app.act.
    renaming.value?.let { e ->
        NameDialog("Rename ${e.name}", "New name", e.name, "Rename", onDone = { renaming.value = null }) { to ->
            app.act { app.renameFile(to, e.name) }
        }
    }
    // A new folder's name starts empty.
    if (naming) {
        NameDialog("New folder", "Folder name", "", "Make", onDone = { naming = false }) { name ->
            app.act { app.newFolder(name) }
        }
    }
    // DeleteDialog clears the holder itself, so no onDone is passed.
    deleting.value?.let { e -> DeleteDialog(app, e, deleting) }
}

/** The folder's name and what it is, with the way up and the folder's menu. */
@Composable
private fun FilesBar(
    app: AppModel,
    path: String,
    place: Place,
    onAdd: () -> Unit,
    onNewFolder: () -> Unit,
    onDeleted: () -> Unit,
) {
    // Whether the folder menu is open.
    var open by remember { mutableStateOf(false) }
    // heading gives the last part of the path and a line describing the place; the line always
    // shows under the title.
    val (tail, line) = place.heading(path)
    // At the top the title is the files string. In a shared place with a known with, for example
    // "Ann", it is the shared-with string filled with Ann. Anywhere else it is the path's tail.
    val title = when {
        path.isEmpty() -> stringResource(R.string.files)
        place.shared && place.with != null -> stringResource(R.string.files_shared_with, place.with!!)
        else -> tail
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { app.back() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Box {
            IconButton(onClick = { open = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.more_options))
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Wraps an action so the menu closes before the action runs.
                val go = { then: () -> Unit -> { open = false; then() } }
                // A category holds only the folders Cardinal keeps there.
                if (!place.category) {
                    DropdownMenuItem(text = { Text("Add files") }, onClick = go(onAdd))
                    DropdownMenuItem(text = { Text("New folder") }, onClick = go(onNewFolder))
                }
                // Recently deleted is offered everywhere, categories included.
                DropdownMenuItem(text = { Text("Recently deleted") }, onClick = go(onDeleted))
            }
        }
    }
}

/** One entry: its picture or kind, name and line, opened by a tap. */
@Composable
private fun FileRow(app: AppModel, entry: FileEntry, at: String, onOpen: () -> Unit, menu: @Composable () -> Unit) {
    // clickable comes before padding, so the padded area also opens the entry.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Starts as null and restarts when the path or entry changes. The icon shows until
        // app.thumbnail gives a bitmap, and stays if it gives null.
        val thumb by produceState<android.graphics.Bitmap?>(null, at, entry) { value = app.thumbnail(at, entry) }
        val shown = thumb
        if (shown != null) {
            Image(shown.asImageBitmap(), contentDescription = "Picture of ${entry.name}", modifier = Modifier.size(40.dp))
        } else {
            Icon(
                if (entry.folder) Icons.Filled.Folder else Icons.AutoMirrored.Filled.InsertDriveFile,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(entry.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Size shows only for non-folders. A 1500-byte file added by Ann gives "1.5 kB · <its
            // time> · Ann", and when every part is missing the line is left out.
            val line = listOfNotNull(
                entry.size?.takeIf { !entry.folder }?.let { sizeWord(it) },
                entry.time?.let { whenSaid(it) },
                entry.addedBy,
            ).joinToString(" · ")
            if (line.isNotEmpty()) Text(line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The menu ends the row, after the weighted column.
        menu()
    }
}

/** Asks for a name, starting from [was]; [then] gets what was typed. */
@Composable
private fun NameDialog(title: String, label: String, was: String, button: String, onDone: () -> Unit, then: (String) -> Unit) {
    // Starts from was and is remembered without a key, keeping the typing across recomposition.
    var typed by remember { mutableStateOf(was) }
    // Confirm closes first, then passes the text exactly as typed, with no trimming or empty
    // check.
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text(title) },
        text = { OutlinedTextField(typed, { typed = it }, label = { Text(label) }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onDone(); then(typed) }) { Text(button) } },
        dismissButton = { TextButton(onClick = onDone) { Text("Cancel") } },
    )
}

/** Asks before deleting; a deleted file stays among the recently deleted. */
@Composable
private fun DeleteDialog(app: AppModel, entry: FileEntry, deleting: MutableState<FileEntry?>) {
    // Every button and a dismiss clear the holder. app.delete gets the entry's name, not the
    // joined path.
    AlertDialog(
        onDismissRequest = { deleting.value = null },
        title = { Text("Delete ${entry.name}?") },
        text = { Text("It stays among the recently deleted for a while.") },
        confirmButton = { TextButton(onClick = { deleting.value = null; app.delete(entry.name) }) { Text("Delete") } },
        dismissButton = { TextButton(onClick = { deleting.value = null }) { Text("Cancel") } },
    )
}

/** The people a file can be shared with, or whose picture it can be: each a button. */
@Composable
private fun PeopleDialog(app: AppModel, title: String, onClose: () -> Unit, picked: (Triple<String, Id, String>) -> Unit) {
    // Starts as Coming. asking { app.sharable() } replaces it once, since the producer has no
    // keys.
    val people by produceState<Asked<Triple<String, Id, String>>>(Asked.Coming) {
        value = asking { app.sharable() }
    }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        text = {
            when (val p = people) {
                // The three states: loading, the failure's reason, or the list, with a note when
                // it is empty.
                Asked.Coming -> Text("Looking\u2026")
                is Asked.Failed -> Text(p.why)
                is Asked.Got -> if (p.items.isEmpty()) Text("You know no one yet") else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // Rows are keyed by the id's hex and labelled with the first part. A pick
                    // closes the dialog before calling picked.
                    items(p.items, key = { it.second.hex }) { who ->
                        TextButton(onClick = { onClose(); picked(who) }) { Text(who.first) }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    )
}

/**
 * Shares the file at the given path with the picked id and name; the triple's third part is not
 * used.
 */
@Composable
private fun ShareDialog(app: AppModel, at: String, name: String, onClose: () -> Unit) =
    PeopleDialog(app, "Share $name with", onClose) { (who, id, _) -> app.share(at, id, who, "") }

/**
 * Only the picked id is used, with the file's path as the picture.
 */
@Composable
private fun PictureForDialog(app: AppModel, at: String, onClose: () -> Unit) =
    PeopleDialog(app, "Use as picture for", onClose) { (_, id, _) -> app.setPicture(id, at) }

/** Walks the folders to pick where the file at [at] goes; a category takes none. */
@Composable
private fun MoveDialog(app: AppModel, at: String, onClose: () -> Unit) {
    // The folder being viewed, starting at the top, "".
    var folder by remember { mutableStateOf("") }
    // Whether the viewed folder is a category; set while loading.
    var category by remember { mutableStateOf(false) }
    // Keyed on folder, so each step reloads. It falls back to Coming first so the old list is not
    // shown for the new folder.
    val listed by produceState<Asked<FileEntry>>(Asked.Coming, folder) {
        value = Asked.Coming
        value = asking {
            val (folders, isCategory) = app.foldersIn(folder)
            // Set from inside the loader, alongside the listing it returns.
            category = isCategory
            folders
        }
    }
    // Move here is enabled only once the listing has arrived and the folder is not a category. It
    // moves into the folder being viewed, not into a listed one.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Move ${at.substringAfterLast('/')} to") },
        text = {
            Column {
                // The top shows as "Your files".
                Text(folder.substringAfterLast('/').ifEmpty { "Your files" }, style = MaterialTheme.typography.titleMedium)
                // Up drops the last segment: "a/b" becomes "a", and "a" becomes "" because a
                // missing '/' yields the default.
                if (folder.isNotEmpty()) TextButton(onClick = { folder = folder.substringBeforeLast('/', "") }) { Text("Up") }
                when (val l = listed) {
                    Asked.Coming -> Text("Looking\u2026")
                    is Asked.Failed -> Text(l.why)
                    is Asked.Got -> LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // The entry being moved is left out, so when moving "a/b", the list for
                        // "a" hides b and a folder cannot be entered into itself.
                        items(l.items.filter { joined(folder, it.name) != at }, key = { it.name }) { f ->
                            TextButton(onClick = { folder = joined(folder, f.name) }) { Text("${f.name}/") }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onClose(); app.moveTo(at, folder) }, enabled = listed is Asked.Got && !category) { Text("Move here") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    )
}
