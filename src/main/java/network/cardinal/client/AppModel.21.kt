package network.cardinal.client

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
    internal val service = ServiceLink(application)

    var incoming: Incoming? by mutableStateOf(Incoming(emptyList(), ""))

    /// What another app shared in: files and the text that came with them.
    data class Incoming(val uris: List<Uri>, val text: String)

    /// The path of the shared folder holding the conversation with who, or null when there is none.
    /// Every category is searched and the last match wins.
    private suspend fun sharedFolder(who: ConversationId): String? {
        val share = (service.ask(Asks.Files("")) as Records.Replies.Files).files
            .filter { it.category == true }
            .map { it.name }
        var found: String? = null
        for (category in share) {
            for (file in (service.ask(Asks.Files(category)) as Records.Replies.Files).files) {
                if (conversationOf(file) == who) found = joined(category, file.name)
            }
        }
        return found
    }

    /// The name something is called, for what the user sees and for the cached copy that has to go on carrying it.
    fun shownName(uri: Uri): String =
        try {
            getApplication<Application>().contentResolver.query(uri, null, null, null, null)?.use { at ->
                val column = at.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // A missing name column or an empty cursor falls through to the last path segment,
                // then to "file".
                if (column >= 0 && at.moveToFirst()) at.getString(column) else null
            }
        } catch (e: Exception) {
            null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"

    /// Deliver what was shared to who.
    /// Shared files are first copied into the cache; with text they go out in one message, without text they are put
    /// into the folder shared with that person.
    /// The copies are removed afterwards, whatever happened.
    fun shareIncoming(what: Incoming, who: Id, name: String, message: String) {
        act {
            val app = getApplication<Application>()
            // With no files, the shared text and the message are trimmed, empties are dropped and
            // the rest joined by a newline; " hi " and "" give "hi". With files, only the message
            // is sent.
            val text = if (what.uris.isEmpty()) listOf(what.text.trim(), message.trim()).filter { it.isNotEmpty() }.joinToString("\n")
            else message.trim()
            val dir = File(cache("sharing"), System.currentTimeMillis().toString()).apply { mkdirs() }
            try {
                val copies = ArrayList<String>()
                for ((index, uri) in what.uris.withIndex()) {
                    // One subfolder per index, so two files with the same shown name do not
                    // overwrite each other.
                    val slot = File(dir, index.toString()).apply { mkdirs() }
                    // Taking only the last name part keeps a shown name containing separators
                    // inside the slot.
                    val copy = File(slot, File(shownName(uri)).name)
                    val read = withContext(Dispatchers.IO) {
                        app.contentResolver.openInputStream(uri)?.use { input ->
                            copy.outputStream().use { input.copyTo(it) }
                        }
                    }
                    // A null stream stops the whole share before anything is sent; finally still
                    // removes the copies.
                    if (read == null) {
                        note = "${copy.name} could not be read from the app that shared it"
                        return@act
                    }
                    copies.add(copy.path)
                }
                // With text, every copy goes as an attachment to that one message and no folder is
                // looked up.
                if (text.isNotEmpty()) service.ask(Asks.Say(who.ref, text, null, copies))
                else if (copies.isNotEmpty()) {
                    val to = sharedFolder(ConversationId.with(who))
                    if (to == null) { note = "There is no folder shared with them yet."; return@act }
                    for (copy in copies) service.ask(Asks.Put(copy, to))
                }
                note = "Shared with $name"
            } finally {
                // Runs on every exit, including the early returns above.
                dir.deleteRecursively()
            }
        }
    }

    fun openConversation(who: ConversationId) = show(Screen.Chat(who))

    /// Back to the call.
    fun backToCall() { callAside = false }

    /// Step away and leave the call running.
    fun stepAside() {
        callAside = true
        val chat = getCallConversation() ?: return
        // Opens the call's chat only when it is not already on screen.
        if ((screen as? Screen.Chat)?.id != chat) show(Screen.Chat(chat))
    }

    /// The conversation of the current call: the group's when there is one, otherwise the person's.
    fun getCallConversation(): ConversationId? {
        callGroup?.let { ConversationId.of(it) }?.let { return it }
        val who = callWho ?: return null
        // An existing one-to-one entry for the caller is preferred over building a new id.
        return people.firstOrNull { !it.isGroup && sameWho(who, it.id.id) }?.id ?: ConversationId.with(who)
    }

    private companion object
}
