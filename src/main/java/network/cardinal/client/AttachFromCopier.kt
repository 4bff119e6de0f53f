package network.cardinal.client

import android.app.Application
import android.net.Uri

import java.io.File
import java.io.FileOutputStream

private class AttachFromCopier(val app: Application, val uri: Uri, val copy: File) {
  /** Copy one chosen file aside; null when it could not be opened. */
  suspend operator fun invoke(): Long? {
    // The copy file is only opened after the input stream opens; size counts copied bytes.
    val size = app.contentResolver.openInputStream(uri)?.use { input ->
      FileOutputStream(copy).use { output -> input.copyTo(output) }
    } ?: return null
    return size
  }
}
