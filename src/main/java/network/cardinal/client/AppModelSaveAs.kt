package network.cardinal.client

import android.app.Application
import android.net.Uri
import java.io.File
import java.io.FileInputStream

/** Copy [here] out to the document at [to], then delete [here]. */
internal suspend fun saveAs(app: Application, to: Uri, here: File): Boolean {
    // If copying throws, or there is no stream to copy to, here is not deleted.
    app.contentResolver.openOutputStream(to)?.use { out -> FileInputStream(here).use { it.copyTo(out) } } ?: return false
    return here.delete()
}
