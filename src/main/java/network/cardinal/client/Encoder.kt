/*
 * Wraps an Android MediaCodec VP8 encoder. Construction configures it for CBR at 15 fps with a key
 * frame every two seconds, falls back to the default rate mode if that throws, and then starts it.
 * Each encode call may queue one I420 frame, copied plane by plane, and then drains the ready
 * packets without blocking; close stops and releases the codec.
 */
package network.cardinal.client

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Bundle

/**
 * VP8 encoder over MediaCodec.
 */
internal class Encoder(
    val width: Int,
    val height: Int,
    private val rate: Int = 500_000,
) {
    private val codec = MediaCodec.createByCodecName(vp8Codec(true)!!)
    private val info = MediaCodec.BufferInfo()
    private val began = System.nanoTime()

    init {
        try {
            codec.configure(format(cbr = true), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (_: Exception) {
            // Some VP8 encoders reject CBR at init; fall back to the default mode.
            codec.reset()
            codec.configure(format(cbr = false), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }
        codec.start()
    }

    private fun format(cbr: Boolean) =
        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP8, width, height).apply {
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
            )
            setInteger(MediaFormat.KEY_BIT_RATE, rate)
            setInteger(MediaFormat.KEY_FRAME_RATE, 15)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
            if (cbr) setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
        }

    fun encode(picture: Yuv?): List<Pair<ByteArray, Long>> {
        // Feed one frame if given, then drain every encoded packet that is ready.
        if (picture != null) {
            // Waits at most 20 ms for a free input slot; if none frees up, this frame is dropped
            // and only the drain below runs.
            val slot = codec.dequeueInputBuffer(20_000)
            if (slot >= 0) {
                val image = codec.getInputImage(slot)
                if (image != null) write(picture, image) else {
                    val input = codec.getInputBuffer(slot)!!
                    input.clear()
                    input.put(picture.data, 0, minOf(input.remaining(), picture.data.size))
                }
                // Timestamps are microseconds since the encoder was constructed.
                codec.queueInputBuffer(slot, 0, picture.data.size, (System.nanoTime() - began) / 1_000, 0)
            }
        }
        val out = mutableListOf<Pair<ByteArray, Long>>()
        while (true) {
            // A timeout of 0 only polls; any negative index ends the drain and returns what was
            // collected.
            val index = codec.dequeueOutputBuffer(info, 0)
            if (index < 0) return out
            val config = (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
            if (!config && info.size > 0) {
                val bytes = ByteArray(info.size)
                codec.getOutputBuffer(index)!!.apply { position(info.offset) }.get(bytes)
                // Converts microseconds to 90 kHz ticks, so 1,000,000 µs × 9 / 100 gives 90,000.
                out.add(bytes to (info.presentationTimeUs * 9 / 100))
            }
            // Every dequeued output buffer goes back to the codec, copied or not, so its output
            // slots are reused.
            codec.releaseOutputBuffer(index, false)
        }
    }
    fun key(): Boolean = runCatching {
        // Ask the encoder for a sync frame; false if the codec refused.
        codec.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0) })
    }.isSuccess

    /** Copy an I420 luma-stride frame into the codec's hardware-laid-out image. */
    private fun write(picture: Yuv, image: Image) {
        val w = picture.width; val h = picture.height
        val planes = image.planes
        for (p in 0..2) {
            val pw = if (p == 0) w else w / 2
            val ph = if (p == 0) h else h / 2
            // These are the start offsets of the Y, U and V planes in the packed source; for
            // 640×480, U starts at 307,200 and V at 384,000.
            val start = when (p) { 0 -> 0; 1 -> w * h; else -> w * h + w * h / 4 }
            val plane = planes[p]
            val buffer = plane.buffer
            val row = plane.rowStride
            val pixel = plane.pixelStride
            for (y in 0 until ph) {
                // A pixel stride of 1 allows one bulk copy per row; otherwise each sample goes to
                // its strided position.
                if (pixel == 1) {
                    buffer.position(y * row)
                    buffer.put(picture.data, y * pw + start, pw)
                } else {
                    for (x in 0 until pw) buffer.put(y * row + x * pixel, picture.data[y * pw + start + x])
                }
            }
        }
    }

    fun close() {
        // Each step is wrapped separately so release still runs when stop throws.
        runCatching { codec.stop() }
        runCatching { codec.release() }
    }
}
