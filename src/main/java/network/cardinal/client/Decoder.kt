/*
 * Turns VP8 frames into ARGB bitmaps through the codec named by vp8Codec(false), which is
 * configured and started as soon as the object is built. Each decode call queues one frame, then
 * drains every output buffer that is ready and converts each output Image from its three YUV
 * planes into pixels. The plane arrays and the pixel array are kept between calls and reallocated
 * only when a size changes. close must come last, to stop and release the codec.
 */
package network.cardinal.client

import android.graphics.Bitmap
import android.media.Image
import android.media.MediaCodec
import android.media.MediaFormat

/**
 * VP8 frame decoder. ```MediaCodec``` configured for VP8 fills its output into
 * ```Image``` planes which are converted to ARGB pixels and returned as ```Bitmap```s.
 *
 * The [pixels] buffer is reused between [decode] calls.
 */
internal class Decoder {
    /**
     * Throws when vp8Codec(false) returns null, so construction fails without a usable codec.
     */
    private val codec = vp8Codec(false)!!.let { name ->
        MediaCodec.createByCodecName(name).apply {
            configure(
                MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_VP8,
                    640, 360
                ),
                null, null, 0
            )
            start()
        }
    }
    private val info = MediaCodec.BufferInfo()
    private var pixels: IntArray = IntArray(0)
    private val planes: Array<ByteArray> = arrayOf(ByteArray(0), ByteArray(0), ByteArray(0))
    private var clock = 0L

    /** Queue one VP8 frame and return every bitmap the codec has ready. */
    fun decode(picture: ByteArray): List<Bitmap> {
        // Waits up to 50,000 µs for an input slot; if none frees up, the frame is dropped and the
        // clock is not advanced.
        val slot = codec.dequeueInputBuffer(50_000)
        if (slot >= 0) {
            val buffer = codec.getInputBuffer(slot)!!
            buffer.clear()
            buffer.put(picture)
            codec.queueInputBuffer(slot, 0, picture.size, clock, 0)
            // Presentation time is in microseconds and steps by 66,666 for each queued frame.
            clock += 66_666L
        }
        val out = mutableListOf<Bitmap>()
        while (true) {
            val index = codec.dequeueOutputBuffer(info, 10_000)
            // Any negative index, including the try-again and format-change codes, ends the drain.
            if (index < 0) break
            codec.getOutputImage(index)?.let { out.add(bitmap(it)) }
            // Returning the buffer keeps the codec from running out of output slots.
            codec.releaseOutputBuffer(index, false)
        }
        return out
    }

    private fun plane(i: Int, image: Image): ByteArray {
        val source = image.planes[i].buffer
        source.rewind()
        if (planes[i].size != source.remaining()) planes[i] = ByteArray(source.remaining())
        source.get(planes[i])
        return planes[i]
    }

    private fun bitmap(image: Image): Bitmap {
        val crop = image.cropRect
        val w = crop.width()
        val h = crop.height()
        if (pixels.size != w * h) pixels = IntArray(w * h)
        val (yp, up, vp) = image.planes
        val y = plane(0, image)
        val u = plane(1, image)
        val v = plane(2, image)
        for (row in 0 until h) {
            val sourceY = crop.top + row
            for (col in 0 until w) {
                val sourceX = crop.left + col
                // Chroma is read at half resolution, so pixel (5,3) uses chroma (2,1). Luma 16
                // with both chroma values at 128 gives scaled 128, and 128 shr 8 is 0, which is
                // black.
                val luma = (y[sourceY * yp.rowStride + sourceX * yp.pixelStride].toInt() and 0xFF) - 16
                val blue = (u[(sourceY / 2) * up.rowStride + (sourceX / 2) * up.pixelStride].toInt() and 0xFF) - 128
                val red = (v[(sourceY / 2) * vp.rowStride + (sourceX / 2) * vp.pixelStride].toInt() and 0xFF) - 128
                // These are fixed-point BT.601 coefficients scaled by 256, and the added 128
                // rounds before the shift.
                val scaled = 298 * luma + 128
                val r = ((scaled + 409 * red) shr 8).coerceIn(0, 255)
                val g = ((scaled - 100 * blue - 208 * red) shr 8).coerceIn(0, 255)
                val b = ((scaled + 516 * blue) shr 8).coerceIn(0, 255)
                pixels[row * w + col] = 0xFF shl 24 or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    fun close() {
        // Each step is wrapped on its own, so release still runs if stop throws.
        runCatching { codec.stop() }
        runCatching { codec.release() }
    }
}
