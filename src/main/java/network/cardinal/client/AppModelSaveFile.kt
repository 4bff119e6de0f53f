package network.cardinal.client

import android.app.Application
import android.net.Uri
import java.io.File
import java.io.FileInputStream

/** Copy [here] out to the document at [to], then delete [here]. */
internal suspend fun saveFile(app: Application, to: Uri, here: File): Boolean {
    // A throw while copying closes both streams and skips the delete, as does having no stream.
    app.contentResolver.openOutputStream(to)?.use { out -> FileInputStream(here).use { it.copyTo(out) } } ?: return false
    return here.delete()
}
