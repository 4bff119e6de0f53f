/*
 * Encodes text into a QR matrix with ZXing at medium error correction and no library margin. The
 * matrix is copied into a row-major BooleanArray so a renderer can query cells, and side adds
 * QUIET cells per edge, so a 21-cell code draws 29 wide.
 */
package network.cardinal.client

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** A QR code, as the bits of itself, drawn with a quiet border around it. */
class Qr(
    /** The code's own width, before the quiet border is added. */
    val width: Int,
    private val dark: BooleanArray,
) {
    /** The drawn side of the code, border and all. */
    val side: Int get() = width + QUIET * 2

    /** Whether the code's cell at this position is dark. */
    fun isDark(x: Int, y: Int): Boolean = dark[width * y + x]

    companion object {
        // The quiet border's width in cells, on each side.
        const val QUIET = 4

        /** Encode [text] as a QR code. */
        fun of(text: String): Qr {
            val hints = mapOf(
                // The border is drawn by us, not by the library.
                EncodeHintType.MARGIN to 0,
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            )
            // Width and height of 0 ask for the smallest matrix, one cell per module.
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
            // Index i maps to column i % width and row i / width, matching isDark's width * y + x;
            // in a 21-wide code, index 22 is x 1, y 1.
            val dark = BooleanArray(m.width * m.height) { m[it % m.width, it / m.width] }
            return Qr(m.width, dark)
        }
    }
}
