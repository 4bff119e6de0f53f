package network.cardinal.client

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import network.cardinal.client.wire.Asks

/// When the small thumbnail is missing, saves a temporary copy of the
/// file, builds the thumbnail from it, and then decodes the thumbnail.
suspend fun AppModel.makeThumbnail(small: File, f: FileEntry, at: String): Bitmap? {
    if (!small.exists()) {
        val folder = cache("thumbs-from")
        // Only the last segment of the file name is kept, so the copy stays inside the cache
        // folder.
        val copy = File(folder, File(f.name).name)
        try {
            service.ask(Asks.Save(at, copy.path))
            makeThumb(copy, f.pdf, small, 192)
        } catch (e: Exception) {
            // Leave the tile blank
        } finally {
            // The copy is removed whether or not the thumbnail was built.
            copy.delete()
        }
    }
    return if (small.exists()) BitmapFactory.decodeFile(small.path) else null
}
