/*
 * Shows two dialogs: one lists the saved versions of a file and the other lists files deleted from
 * a folder, and each entry can be restored. Each dialog remembers four things: the listing
 * outcome, a reload counter, the key of the entry being restored, and the last message returned. A
 * LaunchedEffect keyed on the counter fetches the list through asking. Row buttons launch a
 * restore in the dialog's scope, store the returned words, clear the busy key, then bump the
 * counter so the list is fetched again. While the busy key is set, every restore button in that
 * dialog is disabled, so only one restore runs at a time.
 */
package network.cardinal.client

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs a listing call and turns its failures into a reason to show. */
internal suspend fun <T> asking(work: suspend () -> List<T>): Asked<T> = try {
    // The returned list is wrapped as is, and an empty list still counts as Got.
    Asked.Got(work())
} catch (e: ServiceError) {
    // A ServiceError with no message falls back to a general sentence.
    Asked.Failed(e.message ?: "Cardinal could not list them")
} catch (_: IOException) {
    // Any IOException is shown as the service being unreachable, whatever its cause; exceptions of
    // other types are not caught here.
    Asked.Failed("Cardinal is not running")
}

/**
 * A text button that shows a spinner in place of its label while an attempt
 * runs, and is disabled while held.
 */
@Composable
private fun Waiting(words: String, named: String, busy: Boolean, held: Boolean, onClick: () -> Unit) {
    // The named text is given to accessibility services as the button's description, so it stays
    // the same while the spinner replaces the label.
    TextButton(
        onClick = onClick,
        modifier = Modifier.semantics { contentDescription = named },
        enabled = !held,
    ) {
        // busy means this button's own attempt runs, and held means any attempt runs; rows pass
        // busy as key == own key and held as key != null.
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        else Text(words)
    }
}

/** What came back from an act, as words for the reader. */
@Composable
private fun Said(words: String?) {
    // Null shows nothing, and the polite live region lets screen readers announce a new message
    // without interrupting.
    if (words != null) Text(
        words,
        modifier = Modifier
            .padding(top = 8.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Shows status text, such as loading, a failure reason or an empty listing, in the muted colour.
 */
@Composable
private fun Line(words: String) {
    Text(words, Modifier.padding(vertical = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Lists the versions a file has had, with a way to restore one. */
@Composable
fun VersionsDialog(
    app: AppModel,
    at: String,
    name: String,
    chat: ConversationId?,
    onClose: () -> Unit,
) {
    // Starts as Coming, so "Looking…" shows until the first fetch ends.
    val asked = remember { mutableStateOf<Asked<FileVersion>>(Asked.Coming) }
    // Bumping this counter restarts the LaunchedEffect below and so reloads the listing.
    val again = remember { mutableIntStateOf(0) }
    // Holds the version number being restored, or null when none is.
    val busy = remember { mutableStateOf<Long?>(null) }
    // Keeps the last restore message across reloads of the listing.
    val said = remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // The effect runs on entry and again on each counter change; asked is not reset to Coming, so
    // the old list stays until the new one arrives.
    LaunchedEffect(again.intValue) {
        asked.value = asking { app.versions(at) }
    }
    // Both dismissing and Close only call onClose, so the caller must stop showing the dialog.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { plainStrings.close() } },
        title = {
            Text(
                "Versions of $name",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        text = {
            Column {
                Text(
                    "Restoring an earlier version keeps the one there now among these.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Said(said.value)
                when (val a = asked.value) {
                    Asked.Coming -> Line("Looking\u2026")
                    is Asked.Failed -> Line(a.why)
                    is Asked.Got -> LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                        // Keying by version number keeps row identity across reloads; LazyColumn
                        // rejects duplicate keys.
                        items(a.items, key = { it.version }) { version ->
                            versionRow(version, app, at, name, chat, scope, busy, said, again)
                        }
                    }
                }
            }
        },
    )
}

/** Lists the files deleted from a folder, with a way to bring them back. */
@Composable
fun DeletedDialog(
    app: AppModel,
    folder: String,
    onClose: () -> Unit,
) {
    val asked = remember { mutableStateOf<Asked<DeletedFile>>(Asked.Coming) }
    val again = remember { mutableIntStateOf(0) }
    // Holds the Id of the file being brought back, or null when none is.
    val busy = remember { mutableStateOf<Id?>(null) }
    val said = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(again.intValue) {
        asked.value = asking { app.deletedIn(folder) }
    }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { plainStrings.close() } },
        title = { Text("Recently deleted") },
        text = {
            Column {
                // For folder "docs/reports" this reads "Deleted from reports."; an empty path or
                // one ending in '/' reads "your files".
                Text(
                    deletedHeading(folder),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Said(said.value)
                when (val a = asked.value) {
                    Asked.Coming -> Line("Looking\u2026")
                    is Asked.Failed -> Line(a.why)
                    is Asked.Got -> {
                        // Here an empty listing gets its own message, while the versions dialog
                        // shows an empty list.
                        if (a.items.isEmpty()) {
                            Line("Nothing was deleted here")
                        } else {
                            LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                                items(a.items, key = { it.id }) { file ->
                                    deletedRow(file, scope, app, folder, a, busy, said, again)
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}

/** Plain words for the dialogs' buttons. */
private object plainStrings {
    @Composable
    fun close() = Text("Close")
}

/** When, on which device and by whom, in one line. */
private fun versionLine(v: FileVersion): String = listOfNotNull(
    v.time?.let { whenSaid(it) },
    v.device.ifEmpty { null },
    v.by,
    v.size?.let { sizeWord(it) },
).joinToString(" · ")

/** One version, with a way to open it and, unless it is the one there now, to restore it. */
@Composable
private fun versionRow(
    version: FileVersion,
    app: AppModel,
    at: String,
    name: String,
    chat: ConversationId?,
    scope: CoroutineScope,
    busy: MutableState<Long?>,
    said: MutableState<String?>,
    again: MutableIntState,
) {
    Column(Modifier.padding(vertical = 4.dp)) {
        // The current version is labelled "Now", and every other one "Earlier".
        Text(if (version.current) "Now" else "Earlier", style = MaterialTheme.typography.bodyMedium)
        Text(
            versionLine(version),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Row {
            // Open is offered for every version, the current one included.
            TextButton(onClick = { app.openVersion(at, name, version.version, chat) }) { Text("Open") }
            // The current version gets no Restore button, since it is already in place.
            if (!version.current) {
                // Only one restore runs at a time; the listing is asked again when it is done.
                Waiting("Restore", "Restore this version", busy.value == version.version, busy.value != null) {
                    // The key is set before launching, so the next recomposition disables every
                    // Restore button and a second tap cannot start another restore.
                    busy.value = version.version
                    scope.launch {
                        try {
                            // Whatever restoreVersion returns becomes the message shown above the
                            // list.
                            said.value = app.restoreVersion(at, version.version)
                        } finally {
                            // Cleared even when restoreVersion throws, so the buttons are not left
                            // disabled.
                            busy.value = null
                        }
                        // This comes after the finally block, so it runs only on a normal return;
                        // for example, the counter goes 0 to 1 and the listing reloads.
                        again.intValue++
                    }
                }
            }
        }
    }
}

/** What the list of deleted files is of. */
private fun deletedHeading(folder: String): String =
    "Deleted from ${folder.substringAfterLast('/').ifEmpty { "your files" }}. Restoring puts a file back where it was."

/** One deleted file, with a way to bring it back. */
@Composable
private fun deletedRow(
    file: DeletedFile,
    scope: CoroutineScope,
    app: AppModel,
    folder: String,
    listed: Asked.Got<DeletedFile>,
    busy: MutableState<Id?>,
    said: MutableState<String?>,
    again: MutableIntState,
) {
    Column(Modifier.padding(vertical = 4.dp)) {
        // Deleted folders are shown with a trailing slash.
        Text(if (file.folder) "${file.name}/" else file.name, style = MaterialTheme.typography.bodyMedium)
        // Parts that are null are dropped; unlike versionLine, no device is shown.
        val line = listOfNotNull(
            file.time?.let { whenSaid(it) },
            file.by,
            file.size?.let { sizeWord(it) },
        ).joinToString(" · ")
        // When every part is null, the detail line is left out rather than shown empty.
        if (line.isNotEmpty()) Text(
            line,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Only one undelete runs at a time; the listing is asked again when it is done.
        Waiting("Restore", "Restore ${file.name}", busy.value == file.id, busy.value != null) {
            // Marking the busy key first disables all rows' Restore buttons until this one ends.
            busy.value = file.id
            scope.launch {
                try {
                    // The returned words are shown as the message for this undelete.
                    said.value = app.undelete(folder, file, listed.items)
                } finally {
                    // Runs even when undelete throws, so the dialog does not stay locked.
                    busy.value = null
                }
                // The counter is bumped only after a successful return, and the listing is then
                // fetched again without the restored file if the service no longer lists it.
                again.intValue++
            }
        }
    }
}
