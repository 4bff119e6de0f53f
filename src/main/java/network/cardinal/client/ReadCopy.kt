package network.cardinal.client

import android.app.Application
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/// Copies the content behind uri into copy and returns the number of
/// bytes written, or null when it can't be opened or copied.
suspend fun readCopy(app: Application, uri: Uri, copy: File): Long? {
    return try {
        // A null stream from the resolver also yields null; a failed write can leave copy partly
        // written.
        app.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(copy).use { out -> input.copyTo(out) }
        }
    } catch (e: Exception) {
        null
    }
}
