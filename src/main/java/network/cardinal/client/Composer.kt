/*
 * Lays out the message composer as a column: a line naming the reply or edit with its cancel
 * button, then a line listing the files waiting to go, then a row with the attach button and its
 * menu, the text field and send. The draft lives with the caller, which passes it in with setDraft
 * and handles onSend, onAdd and onClearReplyOr. The file list is read from app.attaching and
 * emptied through app.sendNoFiles. Editing outranks replying, and while editing, both the attach
 * button and the file line are hidden.
 */
package network.cardinal.client

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Where a message is written: what it replies to or corrects, the files going with it, the field,
 * the attachment button with its [menu], and send. Nothing is sent while there is neither text nor
 * a file.
 */
@Composable
fun Composer(
    app: AppModel,
    person: Person,
    draft: String,
    setDraft: (String) -> Unit,
    replying: Message?,
    editing: Message?,
    field: FocusRequester,
    onClearReplyOr: () -> Unit,
    onSend: () -> Unit,
    onAdd: () -> Unit,
    menu: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        // editing is checked first, so when an edit and a reply are both set, only "Editing"
        // shows.
        val about = when {
            editing != null -> "Editing"
            // A message marked mine reads as "yourself". Otherwise its from is used, or the chat's
            // person when from is null: replying to text "hi" with from null in a chat with Ann
            // gives "Replying to Ann: hi".
            replying != null -> "Replying to ${if (replying.mine) "yourself" else replying.from ?: person.name}: ${replying.text}"
            else -> null
        }
        if (about != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    about,
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // One cancel serves both the reply and the edit; the caller's onClearReplyOr
                // decides what it clears.
                IconButton(onClick = onClearReplyOr) { Icon(Icons.Filled.Close, contentDescription = "Cancel") }
            }
        }
        // An edit carries only its text, so the files waiting to go are not shown with it.
        if (editing == null && app.attaching.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each file shows by its last path segment: "a/b/photo.jpg" and "c.pdf" become
                // "photo.jpg, c.pdf".
                Text(
                    app.attaching.joinToString(", ") { it.substringAfterLast('/') },
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Removing the files goes through app.sendNoFiles, not through any state held
                // here.
                IconButton(onClick = { app.sendNoFiles() }) { Icon(Icons.Filled.Close, contentDescription = "Remove files") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (editing == null) {
                Box {
                    // menu is drawn in the same Box as the button, so a dropdown it shows is
                    // placed against that button.
                    IconButton(onClick = onAdd) { Icon(Icons.Filled.Add, contentDescription = "Attach") }
                    menu()
                }
            }
            // The caller's FocusRequester is attached here so it can move focus into the field.
            OutlinedTextField(
                value = draft,
                onValueChange = setDraft,
                modifier = Modifier.weight(1f).focusRequester(field),
                textStyle = chat(MaterialTheme.typography.bodyLarge),
                placeholder = { Text("Message ${person.name}") },
                maxLines = 6,
            )
            // Files only count when not editing. A draft of spaces with two files attached enables
            // send; the same draft while editing does not.
            IconButton(
                onClick = onSend,
                enabled = draft.isNotBlank() || (editing == null && app.attaching.isNotEmpty()),
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send") }
        }
    }
}
