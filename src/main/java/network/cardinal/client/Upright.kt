package network.cardinal.client

import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min

/**
 * Turns a camera frame's planes upright into a new I420 frame stamped with the turn. The mapped pixel
 * indices are kept and rebuilt only when the turn or the plane layout changes.
 */
class Upright(
    private val srcW: Int,
    private val srcH: Int,
    private val width: Int,
    private val height: Int
) {
    private var map = IntArray(0)

    private var chroma = IntArray(0)

    /**
     * An empty key never equals a real one, which always has commas, so the first convert builds
     * the maps.
     */
    private var mappedFor = ""

    /**
     * What comes out of [convert] at this turn: (width, height).
     */
    fun size(turn: Int): Pair<Int, Int> {
        // For a 640x360 source at turn 90, the turned size is 360x640, so the output is 360x640.
        val (tw, th) = turnedSize(srcW, srcH, turn)
        // The converted frame follows the turned source's orientation (a rotated source swaps its sides).
        return if (tw >= th) Pair(max(width, height), min(width, height)) else Pair(
            min(
                width,
                height
            ), max(width, height)
        )
    }

    /**
     * A converted frame of size [size]`(`turn`)`, rotated by [turn]. The row and pixel strides are needed
     * because the camera's planes may arrive padded or interleaved (see [uprightMap]).
     */
    fun convert(
        turn: Int,
        y: ByteBuffer,
        yRow: Int,
        yPixel: Int,
        u: ByteBuffer,
        v: ByteBuffer,
        cRow: Int,
        cPixel: Int
    ): Yuv {
        val (outW, outH) = size(turn)
        // The strides are in the key because the maps hold byte offsets that depend on them.
        val key = "$turn,$yRow,$yPixel,$cRow,$cPixel"
        if (key != mappedFor) {
            // Turn or plane layout changed; rebuild maps
            map = uprightMap(srcW, srcH, turn, outW, outH, step = 1, stride = yRow, pixel = yPixel)
            chroma = uprightMap(
                srcW,
                srcH,
                turn,
                outW,
                outH,
                step = 2,
                stride = cRow,
                pixel = cPixel
            )
            mappedFor = key
        }
        val frame = Yuv(outW, outH)
        frame.turn = turn
        // Each offset is clamped to the plane's limit, so a plane shorter than the map expects
        // repeats its last byte instead of throwing.
        for (i in map.indices) frame.data[i] = y[map[i].coerceAtMost(y.limit() - 1)]
        val m = outW * outH
        // q is each chroma plane's size; V starts right after U.
        val q = m / 4
        for (i in chroma.indices) {
            frame.data[m + i] = u[chroma[i].coerceAtMost(u.limit() - 1)]
            frame.data[m + q + i] = v[chroma[i].coerceAtMost(v.limit() - 1)]
        }
        return frame
    }
}
