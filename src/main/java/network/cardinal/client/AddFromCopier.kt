package network.cardinal.client

import android.app.Application
import android.net.Uri

import java.io.File
import java.io.FileOutputStream

private class AddFromCopier(val app: Application, val uri: Uri, val copy: File) {
  /** Copy the chosen file aside; null when it cannot be opened. */
  suspend operator fun invoke(): Long? {
    // copyTo gives the bytes written; a null stream returns before the copy is created.
    val size = app.contentResolver.openInputStream(uri)?.use { input ->
      FileOutputStream(copy).use { output -> input.copyTo(output) }
    } ?: return null
    return size
  }
}
