package network.cardinal.client

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
    private val service: ServiceLink

    // If an "opened" marker exists, write the file's path into it instead of opening the file.
    fun openLocal(file: File) {
        val flag = File(getApplication<Application>().filesDir, "opened")
        if (flag.exists()) flag.writeText(file.path) else setToOpen(file)
    }

    // A note for the user.
    fun say(text: String) = setNote(text)

    // Save a file somewhere the user chose. The service writes bytes to a path we give it, so
    // an external destination is a scratch file the service fills, then we copy its bytes into
    // the place the user picked.
    fun saveAs(at: String, name: String, to: Uri?) = act {
        val app = getApplication<Application>()
        val local = File(app.filesDir, "save-here").exists()
        val dir = if (local) File(app.filesDir, "saved").apply { mkdirs() } else cache("saving")
        // Keep the user's name for a copy, but never trust it as a path (it may be absolute).
        val out = File(dir, if (local) File(name).name else UUID.randomUUID().toString())
        service.ask(Asks.Save(at, out.path))
        // Only the scratch case needs copying; with no destination Uri the bytes stay in the cache
        // file. The copy runs on the IO dispatcher because content resolver streams block.
        if (!local && to != null) withContext(Dispatchers.IO) {
            app.contentResolver.openOutputStream(to)?.use { stream ->
                out.inputStream().use { it.copyTo(stream) }
            }
        }
        setNote("Saved $name")
    }

    // Copy someone else's file into your own files, through Cardinal.
    fun saveToMine(at: String) = act {
        service.ask(Asks.Copy(at, ""))
        setNote("Saved to your files")
    }

    // The contacts you can share with.
    suspend fun sharable(): List<Triple<String, Id, String>> =
        sharableFrom(service.ask(Asks.Contacts()) as Records.Replies.Contacts)

    // Share a file with a contact, along with a message.
    fun share(at: String, who: Id, name: String, text: String) = act {
        service.ask(Asks.Share(who.ref, listOf(at), text))
        setNote("Shared with $name")
    }

    fun renameFile(name: String, to: String) = act {
        // Both operations resolve the name against the current `path`.
        service.ask(Asks.Rename(joined(path, name), to))
    }

    fun delete(name: String) = act { service.ask(Asks.Remove(joined(path, name))) }

    // Run an action and refresh, keeping the words it returns as the note.
    private suspend fun waited(work: suspend () -> String): String {
        // Failures never escape: a service error's message, or a fixed fallback, becomes the note.
        // The caller always gets back a string.
        val words = try { work() } catch (e: ServiceError) {
            e.message ?: "Cardinal could not do that"
        } catch (e: IOException) { "Cardinal is not running" }
        setNote(words)
        // Also say it where scripts listen, if a "said" file exists.
        val notes = File(getApplication<Application>().filesDir, "said")
        // One line per note, appended, so earlier notes are kept. The check happens on every call,
        // so creating or deleting the file takes effect at once.
        if (notes.exists()) withContext(Dispatchers.IO) { notes.appendText("$words\n") }
        // The refresh runs after both success and failure, since the failure was already turned
        // into words above.
        load()
        return words
    }

    // The version history of one file.
    suspend fun versions(at: String): List<FileVersion> =
        versionsShown((service.ask(Asks.History(at)) as Records.Replies.History).versions.map(::versionFrom))

    // Fetch an old version of a file into the cache, keyed by version, then open it.
    fun openVersion(at: String, name: String, version: Long, chat: ConversationId?) = act {
        val dir = getApplication<Application>().cacheDir
        val out = versionFile(dir, chat, at, version, name)
        // The service writes straight to this path, so its parent directory has to exist before
        // asking.
        out.parentFile?.mkdirs()
        service.ask(Asks.Save(at, out.path, version))
        val flag = File(getApplication<Application>().filesDir, "opened")
        if (flag.exists()) flag.writeText(out.path) else setToOpen(out)
    }

    // Roll the file back to an old version; returns a note.
    suspend fun restoreVersion(at: String, version: Long): String =
        waited { service.ask(Asks.Restore(at, version)); "Restored" }
}
