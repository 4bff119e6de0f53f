/*
 * Shows one conversation and lets the user write in it. ChatPage keeps the draft and the message
 * being replied to or edited, keyed by the conversation's id. It sets up the launchers for the
 * camera, the camera permission, the pickers and saving a file. It then lays out ChatBar, the
 * optional TextSize card, SharedIn, the notice lines, the timeline rows and the composer from
 * ChatPageContent. Everything sits under a LocalChatScale, so the styles passed through chat()
 * follow the chat's text size. SaidBubble and FileLine draw each message and its files, and they
 * call back into ChatPage for replying, editing and saving.
 */
package network.cardinal.client

import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File

/** The reactions a message's menu offers. */
private val REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢")

/** One conversation: its messages and the composer. */
@Composable
fun ChatPage(app: AppModel, id: ConversationId) {
    val context = LocalContext.current
    // When the conversation is not among app.people, a Person is built from the stored name:
    // untrusted, with no introductions, nothing unread and an empty preview, so the page can still
    // be drawn.
    val person = app.people.firstOrNull { it.id == id }
        ?: Person(app.storedName(id), id, trusted = false, introductions = false, unread = 0, preview = "")
    // The draft, and what it replies to or corrects, are this conversation's own.
    val draft = remember(id) { mutableStateOf(app.draftOf(id)) }
    // Replying and editing exclude each other: onReply clears editingId and onEdit clears
    // replyingId. Both are keyed by id, so opening another conversation drops them.
    val replyingId = remember(id) { mutableStateOf<Id?>(null) }
    val editingId = remember(id) { mutableStateOf<Id?>(null) }
    // This is remembered without a key, unlike the draft, so it keeps its value when id changes;
    // only ChatPageContent reads it.
    val adding = remember { mutableStateOf(false) }
    // Shared with the composer in ChatPageContent. The calls to requestFocus are wrapped in
    // runCatching because a FocusRequester throws when it is not yet attached to a focusable.
    val field = remember { FocusRequester() }
    // While editing, the field holds the message's text, which is not this conversation's draft.
    val setDraft: (String) -> Unit = { draft.value = it; if (editingId.value == null) app.keepDraft(id, it) }

    // Holds the file the camera is writing to. It is set just before the launch, because the
    // TakePicture result only says whether a picture was taken.
    var photo by remember { mutableStateOf<File?>(null) }
    val shoot = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        photo?.takeIf { taken }?.let { app.addFile(it.path) }
    }
    // The authority must match a FileProvider declared for the app, or getUriForFile throws.
    val takePhoto = {
        val f = app.photoFile().also { photo = it }
        shoot.launch(FileProvider.getUriForFile(context, "network.cardinal.client.files", f))
    }
    // The photo is taken only once permission is granted; a refusal does nothing.
    val cameraYes = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { yes ->
        if (yes) takePhoto()
    }
    // Checked once for this composition; devices without a camera can then leave the camera out.
    val canTakePhoto = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) }
    // A null uri means the user cancelled, so nothing is attached.
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { app.attachFrom(it) }
    }
    // Unlike PickVisualMedia this takes any content type, for files that are not pictures or
    // video.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { app.attachFrom(it) }
    }
    // CreateDocument hands back only a Uri, so the attachment waits here between the launch and
    // the result. It is cleared before the save, so a later result cannot reuse it.
    var saving by remember { mutableStateOf<Attached?>(null) }
    val saveTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val a = saving
        saving = null
        if (a != null && uri != null) app.saveFile(id, a, uri)
    }
    // With the "save-here" marker the service keeps the file here, and no place is asked for.
    val save = { a: Attached ->
        if (File(context.filesDir, "save-here").exists()) app.saveFile(id, a, null)
        else { saving = a; saveTo.launch(a.name) }
    }
    // Toggled by the bar's text-size button and closed by TextSize's Done or Cancel.
    var sizing by remember { mutableStateOf(false) }

    // TextSize provides its own value inside this, so its preview line can show a size before it
    // is kept.
    CompositionLocalProvider(LocalChatScale provides app.chatScale) {
        Column(Modifier.fillMaxSize().imePadding()) {
            ChatBar(app, person, onTextSize = { sizing = !sizing })
            if (sizing) TextSize(app) { sizing = false }
            // After sharing, setDraft("") empties the field and also saves the empty draft, unless
            // a message is being edited.
            SharedIn(app, person, draft.value) { setDraft("") }
            // Groups show their quiet lines and any leaving or removal; a person shows meeting,
            // recovery and unreadable lines. listOfNotNull drops the absent ones.
            val lines = if (id.group) quietLines(person.name, person.moves) + listOfNotNull(app.leftTheGroup, app.takenOutOfGroup)
            else listOfNotNull(app.met, app.recovered?.text, app.unreadable)
            lines.forEach {
                Text(it, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp), style = MaterialTheme.typography.bodySmall)
            }
            // Hosting cards appear only in a conversation with one person, matched by its id.
            val cards = if (id.group) emptyList() else cardsWith(app.hostCards, id.id)
            val rows = timeline(chatItems(app.messages, cards))
            // The scroll effect below runs again only when the row count changes. When the
            // "Earlier messages" item is shown it comes first, so with 10 rows the last row is at
            // index 10, not 9.
            val list = rememberLazyListState()
            // The newest stays in view as messages come.
            LaunchedEffect(rows.size) { if (rows.isNotEmpty()) list.scrollToItem(rows.size - 1 + if (app.earlier) 1 else 0) }
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list) {
                if (app.earlier) item {
                    TextButton(onClick = { app.showEarlier() }, Modifier.fillMaxWidth()) { Text("Earlier messages") }
                }
                // Stable keys keep each row's remembered state, such as a bubble's open menu,
                // attached to the same row when rows are added above it.
                items(rows, key = { it.key }) { row ->
                    when (row) {
                        is Row.Day -> Text(
                            row.label,
                            Modifier.fillMaxWidth().padding(8.dp),
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                        )
                        is Row.Card -> HostCardRow(app, row.c)
                        is Row.Said -> SaidBubble(
                            app, person, row,
                            quote = row.m.replyTo?.let { r -> app.messages.firstOrNull { it.id == r }?.text },
                            onReply = {
                                editingId.value = null
                                replyingId.value = row.m.id
                                runCatching { field.requestFocus() }
                            },
                            onEdit = {
                                replyingId.value = null
                                editingId.value = row.m.id
                                draft.value = row.m.text
                                runCatching { field.requestFocus() }
                            },
                            onSave = save,
                        )
                    }
                }
            }
            // The reply and edit targets are looked up again on each recomposition. A message no
            // longer in app.messages yields null, even though its id is still held.
            ChatPageContent(
                app,
                person,
                setDraft,
                app.messages.firstOrNull { it.id == replyingId.value },
                app.messages.firstOrNull { it.id == editingId.value },
                field,
                editingId,
                draft,
                id,
                replyingId,
                adding,
                context,
                canTakePhoto,
                cameraYes,
                takePhoto,
                pickMedia,
                pick,
            ).invoke()
        }
    }
}

/** The chat's title: back, who it is with and how they are reached, their details, and the menu. */
@Composable
private fun ChatBar(app: AppModel, person: Person, onTextSize: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { app.back() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        Avatar(person.initial, 36, person.picture)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(person.name, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A group shows its member count, as in "1 person" or "3 people"; a person shows how
            // they are reached.
            Text(
                if (person.isGroup) person.members.let { "$it ${if (it == 1) "person" else "people"}" } else person.connection,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        CallButton(app, person)
        // Opens the details screen for this conversation's id.
        IconButton(onClick = { app.show(Screen.About(person.id)) }) {
            Icon(Icons.Filled.Info, contentDescription = stringResource(R.string.details_for, person.name))
        }
        IconButton(onClick = onTextSize) {
            Icon(Icons.Filled.FormatSize, contentDescription = stringResource(R.string.text_size_menu))
        }
    }
}

/** What another app shared, waiting to be sent here with what is typed; only to a person. */
@Composable
private fun SharedIn(app: AppModel, person: Person, typed: String, sent: () -> Unit) {
    val what = app.incoming ?: return
    // Nothing is offered in a group, or when the share has no files and only blank text.
    if (person.isGroup || (what.uris.isEmpty() && what.text.isBlank())) return
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            // For example, text "hi" with two files reads "Shared from another app: hi · 2 files".
            // Text alone or files alone drop the other part and its separator.
            Text(listOfNotNull(
                what.text.trim().ifEmpty { null },
                if (what.uris.isEmpty()) null else "${what.uris.size} ${if (what.uris.size == 1) "file" else "files"}",
            ).joinToString(" · ", prefix = "Shared from another app: "), maxLines = 3, overflow = TextOverflow.Ellipsis)
            Row {
                // The share is sent with what is typed, then incoming is cleared so the card goes
                // away, then sent() empties the draft.
                TextButton(onClick = {
                    app.shareIncoming(what, person.id.id, person.name, typed)
                    app.incoming = null
                    sent()
                }) { Text("Share with ${person.name}") }
                TextButton(onClick = { app.incoming = null }) { Text("Don't share") }
            }
        }
    }
}

/** One message: who, what it replies to, the words, the files, its reactions and its state; tapped, what can be done with it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SaidBubble(
    app: AppModel,
    person: Person,
    row: Row.Said,
    quote: String?,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onSave: (Attached) -> Unit,
) {
    val m = row.m
    val id = person.id
    var menu by remember { mutableStateOf(false) }
    // The first bubble of a run gets more space above it than the bubbles that follow.
    Column(
        Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = if (row.first) 6.dp else 1.dp),
        horizontalAlignment = if (m.mine) Alignment.End else Alignment.Start,
    ) {
        Box {
            // A tap and a long press both open the same menu. The semantics description gives
            // screen readers the whole message in one phrase.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = if (m.mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.widthIn(max = 300.dp).combinedClickable(onClick = { menu = true }, onLongClick = { menu = true })
                    .semantics { contentDescription = messageSaid(m, person.name, quote) },
            ) {
                Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                    // A sender name appears only in a group, only on others' messages and only on
                    // the first of a run. It falls back to the conversation's name when from is
                    // null.
                    if (id.group && !m.mine && row.first) {
                        Text(m.from ?: person.name, style = chat(MaterialTheme.typography.labelMedium), color = MaterialTheme.colorScheme.primary)
                    }
                    quote?.let {
                        Text("↪ $it", style = chat(MaterialTheme.typography.bodySmall), maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    if (m.text.isNotEmpty()) Text(m.text, style = chat(MaterialTheme.typography.bodyLarge))
                    m.files.forEach { FileLine(app, id, it, onSave) }
                    if (m.edited) Text("Edited", style = chat(MaterialTheme.typography.labelSmall))
                }
            }
        }
        // Tapped, the message offers what can be done with it, in a row under it.
        if (menu) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { menu = false; onReply() }) { Text("Reply") }
                // Only your own messages can be edited or taken back.
                if (m.mine) TextButton(onClick = { menu = false; onEdit() }) { Text("Edit") }
                if (m.mine) TextButton(onClick = { menu = false; app.takeBack(id, m.id) }) { Text("Take back") }
            }
            Row {
                // Each reaction closes the menu and sends that one emoji for this message.
                REACTIONS.forEach { r ->
                    TextButton(onClick = { menu = false; app.react(id, m.id, r) }) { Text(r) }
                }
            }
        }
        if (m.reactions.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                m.reactions.forEach {
                    // A count shows only when more than one reacted, as in "👍 3". Your own
                    // reaction is drawn in the primary colour.
                    Text(
                        if (it.count > 1) "${it.text} ${it.count}" else it.text,
                        style = chat(MaterialTheme.typography.labelMedium),
                        color = if (it.mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
        // The time and status show only under the last bubble of a run. When both are missing the
        // line is left out.
        if (row.last) {
            val said = listOfNotNull(m.time?.let { clockOf(it) }, statusWord(m, person.name)).joinToString(" · ")
            if (said.isNotEmpty()) Text(said, style = chat(MaterialTheme.typography.labelSmall))
        }
    }
}

/** A file that came with a message: a picture shows once it is here; any file can be saved. */
@Composable
private fun FileLine(app: AppModel, id: ConversationId, a: Attached, onSave: (Attached) -> Unit) {
    if (a.picture) {
        // Read so that a picture fetched meanwhile shows.
        app.picturesHere
        val here = app.picture(id, a)
        // Keyed on here, so the small picture is loaded again when the local path changes. A
        // failed load leaves null and draws no image.
        val image by produceState<Bitmap?>(null, here) {
            value = here?.let { runCatching { app.smallPicture(it) }.getOrNull() }
        }
        image?.let {
            Image(
                it.asImageBitmap(),
                contentDescription = a.name,
                modifier = Modifier.heightIn(max = 240.dp).padding(vertical = 4.dp),
            )
        }
        if (here != null) TextButton(onClick = { app.openLocal(here) }) { Text("Open ${a.name}") }
        // Only offered with a single person, whose picture this becomes.
        if (!id.group) TextButton(onClick = { app.pictureFromMessage(id, a) }) { Text("Use as their picture") }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With fill = false the text takes only the width it needs, so a long name cannot push the
        // Save button off the row.
        Text(a.line, Modifier.weight(1f, fill = false), style = chat(MaterialTheme.typography.bodySmall))
        TextButton(onClick = { onSave(a) }) { Text("Save") }
    }
}

/** The chat's text size, on a slider that stops where Settings does; kept once done. */
@Composable
private fun TextSize(app: AppModel, onDone: () -> Unit) {
    // The system font scale sets the slider's upper bound and its labels.
    val fontScale = LocalDensity.current.fontScale
    // Remembered without a key, so the slider keeps its place while the card stays open. It starts
    // from the kept scale clamped to this font scale.
    var v by remember { mutableFloatStateOf(clampText(app.chatScale, fontScale)) }
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(textSizeLine(v, fontScale))
            Slider(
                value = v,
                onValueChange = { v = snapText(it, fontScale) },
                valueRange = SMALLEST_TEXT..largestText(fontScale),
            )
            CompositionLocalProvider(LocalChatScale provides v) {
                Text("Messages read like this.", style = chat(MaterialTheme.typography.bodyLarge))
            }
            Row {
                // Done keeps v with keepChatScale; Cancel closes the card and leaves the kept
                // scale as it was.
                TextButton(onClick = { app.keepChatScale(v); onDone() }) { Text("Done") }
                TextButton(onClick = onDone) { Text("Cancel") }
            }
        }
    }
}
