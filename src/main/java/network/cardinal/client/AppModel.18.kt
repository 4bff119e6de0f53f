package network.cardinal.client

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns.DISPLAY_NAME
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed

class AppModel(application: Application)
    : AndroidViewModel(application) {

    internal val service: ServiceLink
    private var lastSaid: Pair<String, Long>? = null

    private val askingWhomState = mutableStateOf<Pair<String,List<String>>?>(null)
    var askingWhom: Pair<String,List<String>>?
        get() = askingWhomState.value
        set(value) { askingWhomState.value = value }

    private val fetching = mutableSetOf<String>() // pictures already on their way

    suspend fun deletedIn(folder: String): List<DeletedFile> =
        (service.ask(Asks.Deleted(folder)) as Records.Replies.Deleted).files.map(::deletedFrom)

    suspend fun undelete(folder: String, d: DeletedFile, listed: List<DeletedFile>): String =
        waited {
            // The service takes the file's position within `listed`, so `listed` must be the list
            // that position refers to; a file not in it is sent as -1.
            service.ask(Asks.Undelete(folder, listed.indexOf(d).toLong()))
            "Restored ${d.name}"
        }

    fun newFolder(name: String) = act {
        service.ask(Asks.NewFolder(name, path))
        refresh()
    }

    fun addFrom(uris: List<Uri>) = act {
        val app = getApplication<Application>()
        var added = 0
        for (uri in uris) {
            val name = app.contentResolver.query(uri, null, null, null, null)
                ?.use {
                    val column = it.getColumnIndex(DISPLAY_NAME)
                    if (column >= 0 && it.moveToFirst())
                        it.getString(column)
                    else null
                }
                ?: "file"
            // Each file gets its own directory named by the current time, so the copy keeps its
            // display name and can be removed whole after the put.
            val dir = cache("adding")
                .resolve(System.currentTimeMillis().toString())
                .also(File::mkdirs)
            // Only the last segment of the display name is kept, so a name containing '/' still
            // lands inside `dir`.
            val tmp = dir.resolve(File(name).name)

            withContext(Dispatchers.IO) {
                app.contentResolver.openInputStream(uri)?.use { input ->
                    tmp.outputStream().use { input.copyTo(it) }
                }
            }
            service.ask(Asks.Put(tmp.path, path))
            dir.deleteRecursively()
            added++
        }
        // No files gives "Added 0 files".
        note = if (added == 1)
                "Added 1 file"
            else
                "Added $added files"
    }

    fun addPath(from: String) = act {
        service.ask(Asks.Put(from, path))
        note = "Added ${File(from).name}"
    }

    // The cached picture if it is already here; otherwise starts fetching it and returns null.
    fun picture(who: ConversationId, a: Attached): File? {
        val cache = cache("pictures")
        // The message id and index keep same-named attachments apart.
        val have = cache.resolve(
            "${who.key.replace(':', '-')}-${a.messageId}-${a.index}-${File(a.name).name}"
        )
        if (have.exists()) return have

        // `add` is false while the path is already in the set, so one picture is fetched at most
        // once at a time.
        if (fetching.add(have.path))
            viewModelScope.launch {
                try {
                    service.ask(
                        Asks.SaveAttachment(
                            who.whoRef,
                            (a.messageId.ref),
                            a.index.toLong(),
                            have.path,
                            who.groupRef
                        )
                    )
                    picturesHere++
                } catch (e: Exception) {
                    // a failed fetch is tried again on the next call
                } finally {
                    fetching.remove(have.path)
                }
            }
        return null
    }

    fun up() {
        // "a/b/c" becomes "a/b"; a path with no '/' becomes "".
        path = path.substringBeforeLast('/', "")
        refresh()
    }

    fun makeInvitation(
        hostsOnly: Boolean,
        address: String,
        meantFor: String = ""
    ) = act {
        service.ask(Asks.MakeInvitation(meantFor, address, hostsOnly))
    }

    // Drops the answered question at once, then passes the answer to the service.
    fun answerApp(answer: Asks.AppAnswer) {
        val id = answer.id
        appQuestions = appQuestions.filter { it.id != id }

        act { service.ask(answer) }
    }

    fun revokeApproval(id: Id) = act {
        service.ask(Asks.ApprovalRevoke(id.ref))
    }

    internal fun sayOnce(words: String) {
        val now = System.currentTimeMillis()
        val last = lastSaid
        // The same words within 10,000 ms (10 s) are dropped; a suppressed call leaves `lastSaid`
        // alone, so the window runs from the last time they were shown.
        if (last != null && last.first == words && now - last.second < 10_000) return

        lastSaid = words to now
        note = words
    }

    fun heard(e: Typed) {
        viewModelScope.launch { e.waveView(::sayOnce) }
    }

    fun meantForSeen(useTheirs: Boolean) {
        val away = meantFor ?: return
        meantFor = null
        if (useTheirs) clearName(away.who)
    }

    // A second `arrived` simply replaces the first.
    fun arrive(link: String) {
        arrived = link
        show(Screen.Add(false))
    }

    fun tookArrived() { arrived = null }

    fun useInvitation(code: String, whom: String? = null): Job =
        viewModelScope.launch {
            service.ask(Asks.UseInvitation(code, whom))
        }
}
