package network.cardinal.client

import android.graphics.Bitmap
import android.media.MediaCodecList
import java.util.Arrays
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// The VP8 MIME type.
private const val VP8 = "video/x-vnd.on2.vp8"

// The message for when the camera can't be used.
const val NO_CAMERA = "Cardinal cannot use this phone's camera, so they cannot see you."

/**
 * Whether this device can both encode and decode VP8.
 */
val videoHere: Boolean by lazy {
    // A failing codec query counts as no video; the lazy value is worked out once.
    runCatching { vp8Codec(encoder = true) != null && vp8Codec(encoder = false) != null }
        .getOrDefault(false)
}

/**
 * The VP8 coder to use: Android's own Codec2 one (c2.android.*) if present, else any that handles VP8,
 * null if none was found.
 */
internal fun vp8Codec(encoder: Boolean): String? {
    val matches = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .filter { it.isEncoder == encoder && it.supportedTypes.any { t -> t.equals(VP8, true) } }
    // Android's own c2.android. coder wins when there is one; otherwise the first match is used.
    return (matches.firstOrNull { it.name.startsWith("c2.android.") } ?: matches.firstOrNull())?.name
}

/**
 * Test frame [n] at [w]x[h]: the upper half dark blue, the lower half green, so an upside-down frame
 * shows, with a red square in the upper left and a disc moving with [n].
 */
fun turningScene(w: Int, h: Int, n: Long): Yuv {
    val f = Yuv(w, h)
    val m = w * h
    val q = m / 4

    for (y in 0 until h) {
        val top = y < h / 2
        // Chroma is written only on even rows, since 4:2:0 has one chroma row for each two luma
        // rows.
        Arrays.fill(f.data, y * w, (y + 1) * w, (if (top) 0x29 else 0x91).toByte()) // Y
        if (y % 2 == 0) {
            val row = (y / 2) * (w / 2)
            Arrays.fill(f.data, m + row, m + row + w / 2, (if (top) 0xF0 else 0x36).toByte()) // U
            Arrays.fill(f.data, m + q + row, m + q + row + w / 2, (if (top) 0x6E else 0x22).toByte()) // V
        }
    }

    // A square in the upper left, at even offsets and of even size so its 4:2:0 chroma lines up.
    val side = (minOf(w, h) / 6) / 2 * 2
    // At 640x360, side is 60 and rows 110..169 are used, ending 10 above the midline; the columns
    // start at 52.
    val firstRow = (h / 2 - side - 10) / 2 * 2
    for (y in firstRow until firstRow + side) {
        val x = (w / 12) / 2 * 2
        Arrays.fill(f.data, y * w + x, y * w + x + side, 0x51)
        if (y % 2 == 0) {
            val row = (y / 2) * (w / 2) + x / 2
            Arrays.fill(f.data, m + row, m + row + side / 2, 0x5A.toByte())
            Arrays.fill(f.data, m + q + row, m + q + row + side / 2, 0xF0.toByte())
        }
    }
    // A disc moving along a slow Lissajous path about the centre.
    val cx = w / 2 + (sin(n * 0.08) * minOf(w, h) / 8).toInt()
    val cy = h / 2 + (cos(n * 0.05) * minOf(w, h) / 8).toInt()
    disc(f, cx, cy, 40, y = 0x96, u = 0x2C, v = 0xC8)
    return f
}

/**
 * Paint a solid disc of radius [r] about ([cx], [cy]) in the colour ([y], [u], [v]): into the luma plane and,
 * on each even row, the chroma planes too.
 */
fun disc(f: Yuv, cx: Int, cy: Int, r: Int, y: Int = 0xEB, u: Int = 0x80, v: Int = 0x80) {
    val m = f.width * f.height
    val q = m / 4
    for (row in maxOf(0, cy - r) until minOf(f.height, cy + r + 1)) {
        val dy = row - cy
        // Half the chord width at this row of the disc.
        val half = sqrt((r * r - dy * dy).toDouble().coerceAtLeast(0.0)).toInt()
        val x0 = maxOf(0, cx - half)
        val x1 = minOf(f.width - 1, cx + half)
        // Rows where the disc lies wholly off the frame leave x1 < x0 and are skipped.
        if (x1 >= x0) {
            Arrays.fill(f.data, row * f.width + x0, row * f.width + x1 + 1, y.toByte())
            if (row % 2 == 0) {
                val c = m + (row / 2) * (f.width / 2)
                // Chroma columns are the luma span halved.
                Arrays.fill(f.data, c + x0 / 2, c + x1 / 2 + 1, u.toByte())
                Arrays.fill(f.data, c + q + x0 / 2, c + q + x1 / 2 + 1, v.toByte())
            }
        }
    }
}

/**
 * The source column that preview column [x] of a [w]-wide preview reads, flipped when [mirrored].
 */
fun selfViewColumn(x: Int, w: Int, mirrored: Boolean): Int = if (mirrored) w - 1 - x else x

/**
 * An ARGB_8888 bitmap of [p] at a quarter of its width and height, for the self-view.
 */
fun preview(p: Yuv, mirrored: Boolean = true): Bitmap {
    val w = p.width / 4
    val h = p.height / 4
    val out = IntArray(w * h)
    // Mirroring is applied in preview columns and then scaled by 4. At a 160-wide preview, x = 0
    // reads source column 636.
    val col = { x: Int -> selfViewColumn(x, w, mirrored) }

    for (y in 0 until h) {
        for (x in 0 until w) {
            val l = p.data[(y * 4) * p.width + col(x) * 4].toInt() and 0xFF
            // Grey is stored first; the next pass reads the luma back from the low byte.
            out[y * w + x] = (0xFF shl 24) or (l shl 16) or (l shl 8) or l
        }
    }

    // Colour the grey luma with the chroma (limited-range YUV to RGB).
    val q = p.width * p.height / 4

    for (y in 0 until h) {
        for (x in 0 until w) {
            // Luma row y * 4 maps to chroma row y * 2, and column col(x) * 4 maps to col(x) * 2.
            val ci = (y * 2) * (p.width / 2) + col(x) * 2
            val u = (p.data[p.width * p.height + ci].toInt() and 0xFF) - 128
            val v = (p.data[p.width * p.height + q + ci].toInt() and 0xFF) - 128
            // The coefficients are scaled by 256 and the + 128 rounds. Y 235 with U and V at 128
            // gives l = 65262 and r = 255.
            val l = ((out[y * w + x] and 0xFF) - 16) * 298
            val r = ((l + 409 * v + 128) shr 8).coerceIn(0, 255)
            val g = ((l - 100 * u - 208 * v + 128) shr 8).coerceIn(0, 255)
            val b = ((l + 516 * u + 128) shr 8).coerceIn(0, 255)
            out[y * w + x] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        }
    }
    return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
}


private const val FPS = 15

private const val WIDTH = 640

private const val HEIGHT = 360

private const val BIT_RATE = 500_000

// The shared video format's id, in hex.
const val VIDEO_FORMAT_ID = "5f9a87a001479485126e0c7c2b6dd8f2efbd5ffafb72960cdd48f021f9142df4"

const val VIDEO_FORMAT = "video vp8 1"

/** The format id, decoded. */
val VIDEO_FORMAT_BYTES: ByteArray = VIDEO_FORMAT_ID.hexBytes()!!

// The voice format, by name.
const val VOICE_FORMAT = "voice 1"

private const val TAG = "CardinalVideo"

private const val LESS_THAN_SOUND = 5
