package network.cardinal.client

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.io.File
import java.io.FileOutputStream

const val CONNECT = "connect"
const val SETUP = "setup"

internal val SetupStep.afterRecovery: Boolean
    get() = this is SetupStep.Reading || this is SetupStep.NewWords || this is SetupStep.PairAgain

/**
 * Writes a PNG thumbnail of src (its first page when pdf) at most `most` pixels on the longer side,
 * through a ".part" file renamed into place.
 */
fun makeThumb(src: File, pdf: Boolean, to: File, most: Int) {
    val bitmap: Bitmap = if (pdf) {
        ParcelFileDescriptor.open(src, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
            PdfRenderer(fd).use { doc ->
                if (doc.pageCount == 0) return
                doc.openPage(0).use { page ->
                    val scale = most.toFloat() / maxOf(page.width, page.height)
                    // At least one pixel, so a very thin page still gets a bitmap.
                    val w = maxOf(1, (page.width * scale).toInt())
                    val h = maxOf(1, (page.height * scale).toInt())
                    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    // Paint a white background so parts the page leaves blank aren't transparent
                    // in the PNG.
                    b.eraseColor(Color.WHITE)
                    page.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    b
                }
            }
        }
    } else {
        try {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(src)) { d, info, _ ->
                // Only ever shrink, never enlarge.
                val scale = minOf(1f, most.toFloat() / maxOf(info.size.width, info.size.height))
                d.setTargetSize(
                    maxOf(1, (info.size.width * scale).toInt()),
                    maxOf(1, (info.size.height * scale).toInt()),
                )
                d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } catch (e: Exception) {
            // An unreadable image writes nothing.
            return
        }
    }
    to.parentFile?.mkdirs()
    // Renaming a finished file means `to` never holds a half-written PNG.
    val part = File(to.path + ".part")
    FileOutputStream(part).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    part.renameTo(to)
}

fun invitationTrouble(said: String?): String {
    val s = (said ?: "").trim()
    return when {
        s.isEmpty() -> "That didn't connect. Check what you pasted, or ask them to send it again."
        // "not" is matched case-sensitively, unlike "invitation".
        s.contains("invitation", ignoreCase = true) && (s.contains("not") || s.contains("invalid")) ->
            "This isn't a Cardinal invitation. Ask them to send it again."
        else -> {
            // "server said no" becomes "Server said no.".
            val tidy = if (s.isNotEmpty()) s[0].uppercase() + s.substring(1) else s
            if (tidy.endsWith('.')) tidy else "$tidy."
        }
    }
}
