package network.cardinal.client

import android.app.Application
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/** Copy the picture at [uri] into [copy]; null when it can't be opened. */
internal fun pictureFrom(app: Application, uri: Uri, copy: File): Long? {
    val input = app.contentResolver.openInputStream(uri) ?: return null
    // Yields the byte count; both streams close even if copying throws.
    return input.use { source -> FileOutputStream(copy).use { source.copyTo(it) } }
}
