package network.cardinal.client

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
    internal val service: ServiceLink
    private var retention: String? = null
    private val thumbing = Mutex()

    /** Set or replace someone's profile picture. */
    fun pictureFrom(id: Id, uri: Uri) = act {
        val app = getApplication<Application>()
        val copy = java.io.File(cache("outgoing"), "picture-${System.currentTimeMillis()}")
        withContext(Dispatchers.IO) { copyPictureTo(app, uri, copy) }
        service.ask(Asks.Contact(id.ref, picture = copy.path))
        // Removed only after the service has answered the request naming this path.
        copy.delete()
        setNote("Picture set")
    }

    /** Set someone's picture from one of their pictures in this conversation. */
    fun pictureFromMessage(who: ConversationId, a: Attached) = act {
        val dir = cache("pictures")
        // Only the last part of the attachment name is kept, so the saved file stays inside this
        // folder; an existing file is reused without saving again.
        val kept = java.io.File(dir, "${who.key.replace(':', '-')}-${a.messageId}-${a.index}-${java.io.File(a.name).name}")
        if (!kept.exists()) service.ask(Asks.SaveAttachment(who.whoRef, a.messageId.ref, a.index.toLong(), kept.path, who.groupRef))
        service.ask(Asks.Contact(who.ref, picture = kept.path))
        setNote("Picture set")
    }

    /** Rename a device. A service that cannot rename devices answers `unknown command`; say so plainly instead. */
    fun renameDevice(key: Id, name: String) = act {
        try {
            service.ask(Asks.DeviceRename(key.ref, name.trim()))
        } catch (e: ServiceError) {
            if (e.message?.contains("unknown command") == true) {
                setNote("This version of Cardinal cannot rename devices. Update it to rename one.")
            } else throw e
        }
    }

    fun moveTo(from: String, folder: String) = act { moveFileTo(from, this@AppModel, folder) }

    /** The folder's subfolders, and the category flag of its place. */
    suspend fun foldersIn(folder: String): Pair<List<FileEntry>, Boolean> {
        val reply = service.ask(Asks.Files(folder)) as Records.Replies.Files
        return reply.files.map { fileFrom(it) }
            .filter { it.folder }
            .let { it to placeFrom(reply.place).category }
    }

    /**
     * The thumbnail for a picture or a PDF, or null.
     *
     * Only one thumbnail renders at a time.
     */
    suspend fun thumbnail(at: String, entry: FileEntry): Bitmap? {
        if (!entry.picture && !entry.pdf) return null
        // A missing size counts as zero and so passes both size limits.
        val size = entry.size ?: 0L
        // Retention that is still null allows PDFs and large files.
        val allowed = retention != "on-demand"
        /* On-demand retention renders no PDF and no file over 16 MiB. */
        if (!allowed && (entry.pdf || size > 16L shl 20)) return null
        // This 50,000,000-byte limit holds whatever the retention.
        if (size > 50_000_000L) return null
        // The key covers path, size and time, so a file that changes size or time gets a new
        // thumbnail name instead of a stale one.
        val key = Integer.toHexString("$at|${entry.size}|${entry.time}".hashCode())
        val small = java.io.File(cache("thumbs"), "file-$key.png")
        return thumbing.withLock {
            withContext(Dispatchers.IO) { renderThumb(small, this@AppModel, entry, at) }
        }
    }

    /** A small render of a picture already saved on this device. */
    suspend fun smallPicture(kept: java.io.File): Bitmap? = withContext(Dispatchers.IO) {
        val small = java.io.File(cache("thumbs"), "msg-${kept.name}.png")
        if (!small.exists()) makeThumb(kept, false, small, 720)
        // Checked again because the render may leave no file.
        if (small.exists()) android.graphics.BitmapFactory.decodeFile(small.path) else null
    }

    /** Open the folder shared with someone, setting the call aside when opened from one. */
    fun openShared(who: ConversationId, fromCall: Boolean = false) = act {
        val at = sharedFolder(who)
        if (at == null) {
            setNote("There is no folder shared with them yet.")
        } else {
            if (fromCall) setCallAside(true)
            setScreen(Screen.Files)
            setPath(at)
        }
    }

    /** A new file for the camera to write into. */
    fun photoFile(): java.io.File {
        // The US locale keeps ASCII digits, and dots stand in for colons in the time.
        val stamp = java.text.SimpleDateFormat("yyyy-MM-dd HH.mm.ss", java.util.Locale.US)
            .format(java.util.Date())
        return java.io.File(cache("camera"), "Photo $stamp.jpg")
    }

}
