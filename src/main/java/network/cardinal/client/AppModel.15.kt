package network.cardinal.client

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(app: Application) : AndroidViewModel(app) {
    internal val service: ServiceLink

    /** Paths of the files picked to go out with the next message. */
    var attaching by mutableStateOf<List<String>>(emptyList())
        private set

    fun inviteHere(): Job = viewModelScope.launch {
        try {
            val reply = service.ask(Asks.RecoverInvite()) as Records.Replies.RecoverInvite
            shownInvitation = ShownInvitation(
                "For a guardian here with you",
                "They take it up in Cardinal, under New chat \u203a Use an invitation, or by scanning it, and choose whom it is for. Only someone who guards you can use it; anyone else's device tells them so, and sends nothing back.",
                reply.code,
            )
        } catch (e: ServiceError) {
            finishSaid = e.message ?: ""
        } catch (e: IOException) {
            finishSaid = "Cardinal is not running"
        }
    }

    fun finishRecovery(lostWhen: Int, withoutAccount: Boolean): Job = viewModelScope.launch {
        try {
            service.ask(Asks.FinishRecovery(lostWhen, withoutAccount))
        } catch (e: ServiceError) {
            finishSaid = e.message ?: ""
        } catch (e: IOException) {
            finishSaid = "Cardinal is not running"
        }
    }

    fun newWordsWritten(back: Back) {
        if (back.pairAgain.isEmpty() && back.setAside.isEmpty()) {
            backToStart()
        } else {
            setup = SetupStep.PairAgain(back)
        }
    }

    fun recoverBack() {
        // Unlike backToStart, this does not refresh.
        setup = SetupStep.Start
    }

    fun backToStart() {
        setup = SetupStep.Start
        refresh()
    }

    /** Runs [work] in the view model's scope, showing what goes wrong as a note. */
    private fun act(work: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                work()
            } catch (e: ServiceError) {
                note = e.message ?: ""
            } catch (e: IOException) {
                note = "Cardinal is not running"
            }
        }
    }

    fun addFile(path: String) {
        attaching = attaching + path
    }

    fun sendNoFiles() {
        attaching = emptyList()
    }

    /** Copies the content at [uri] into the cache, under its display name, and attaches the copy. */
    fun attachFrom(uri: Uri) = act {
        val app = getApplication<Application>()
        val name = app.contentResolver.query(uri, null, null, null, null)?.use { c ->
            val at = c.getColumnIndex("_display_name")
            if (at >= 0 && c.moveToFirst()) c.getString(at) else null
        } ?: "file"
        val dir = File(app.cacheDir, "outgoing").apply { mkdirs() }
        // Only the last path part of the display name is kept, so the copy stays inside
        // "outgoing"; a second pick with the same name overwrites the first copy.
        val copy = File(dir, File(name).name)
        withContext(Dispatchers.IO) {
            // With no stream from the provider nothing is written, yet the path is still attached.
            app.contentResolver.openInputStream(uri)?.use { input ->
                copy.outputStream().use { input.copyTo(it) }
            }
        }
        addFile(copy.path)
    }

    /**
     * Has the service write [file] out. With a "save-here" marker in the files directory it is kept
     * there under its own name; otherwise it goes to the cache and is copied on to [to], if given.
     */
    fun saveFile(id: ConversationId, file: Attached, to: Uri?) = act {
        val app = getApplication<Application>()
        val keep = File(app.filesDir, "save-here").exists()
        val dir = File(if (keep) app.filesDir else app.cacheDir, if (keep) "saved" else "incoming")
        dir.mkdirs()
        // Cache copies get a random name so saves never collide; kept files use their own name and
        // replace an earlier file of that name.
        val here = File(dir, if (keep) File(file.name).name else UUID.randomUUID().toString())
        service.ask(Asks.SaveAttachment(id.whoRef, file.messageId.ref, file.index, here.path, id.groupRef))
        if (!keep && to != null) {
            withContext(Dispatchers.IO) {
                app.contentResolver.openOutputStream(to)?.use { out ->
                    here.inputStream().use { it.copyTo(out) }
                }
            }
        }
        note = "Saved ${file.name}"
    }

    fun send(id: ConversationId, text: String, replyTo: Id? = null, editing: Id? = null) = act {
        val files = attaching
        // The list is taken and cleared before the ask, so a failing ask does not put the files
        // back and leaves their copies in the cache.
        attaching = emptyList()
        if (editing != null) {
            service.ask(Asks.EditMessage(id.whoRef, editing.ref, text, id.groupRef))
            // An edit carries only the text, so the taken files are dropped and their copies are
            // not deleted.
            return@act
        }
        service.ask(saying(id, text, replyTo, files))
        // Copies made for sending are no longer needed.
        files.filter { "/outgoing/" in it }.forEach { File(it).delete() }
    }

    fun react(id: ConversationId, message: Id, text: String) = act {
        service.ask(Asks.React(id.whoRef, message.ref, text, id.groupRef))
    }

    fun takeBack(id: ConversationId, message: Id) = act {
        service.ask(Asks.DeleteMessage(id.whoRef, message.ref, id.groupRef))
    }

    fun answerNetwork(mine: Boolean) {
        // The question is closed before asking, so it stays closed even if the ask fails.
        network = network.copy(asking = false)
        act { service.ask(Asks.Network(mine)) }
    }

    fun setRouters(on: Boolean, thisDevice: Boolean) = act {
        service.ask(Asks.Routers(on, thisDevice))
    }
}
