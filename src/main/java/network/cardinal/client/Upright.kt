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

/** What a system turn value means in degrees. Only the low bits name a quarter turn. */
fun displayDegrees(rotation: Int): Int = (rotation and 3) * 90

/**
 * The turn that brings the camera's natural image upright for the screen held at [display] degrees.
 * Front and back cameras combine the two angles with opposite signs.
 */
fun uprightTurn(sensor: Int, display: Int, front: Boolean): Int {
    // Brings any angle into 0..359, so -90 becomes 270.
    val s = ((sensor % 360) + 360) % 360
    val d = ((display % 360) + 360) % 360
    // At sensor 270 and display 90, a front camera gets (270 + 90) % 360 = 0 and a back camera
    // gets 180.
    return if (front) (s + d) % 360 else (s - d + 360) % 360
}

/** The frame's size once [turn] has rotated it. */
fun turnedSize(w: Int, h: Int, turn: Int): Pair<Int, Int> =
    if (turn % 180 != 0) Pair(h, w) else Pair(w, h)

/**
 * Where a turned-frame pixel (ux, uy) sits in the camera's sensor frame (sw x sh) for [turn].
 */
fun fromSensor(ux: Int, uy: Int, sw: Int, sh: Int, turn: Int): Pair<Int, Int> =
    when (turn) {
        // For a 640x360 sensor, output pixel (0, 0) reads sensor pixel (0, 359).
        90 -> Pair(uy, sh - 1 - ux)
        180 -> Pair(sw - 1 - ux, sh - 1 - uy)
        270 -> Pair(sw - 1 - uy, ux)
        else -> Pair(ux, uy)
    }

/**
 * Where a sensor pixel (sx, sy) lands in the turned frame: the inverse of [fromSensor].
 */
fun toUpright(sx: Int, sy: Int, sw: Int, sh: Int, turn: Int): Pair<Int, Int> =
    when (turn) {
        // Inverse of fromSensor: sensor pixel (0, 359) lands at (0, 0) at turn 90.
        90 -> Pair(sh - 1 - sy, sx)
        180 -> Pair(sw - 1 - sx, sh - 1 - sy)
        270 -> Pair(sy, sw - 1 - sx)
        else -> Pair(sx, sy)
    }

/**
 * The byte offset in the source plane of every output pixel, for a rotate-then-centre-crop of the camera frame.
 *
 * - The turned frame is scaled to cover the output and the surplus cropped away in the same pass.
 * - [step] subsamples a chroma plane, [stride] is the plane's row length in bytes and [pixel] its pixel stride.
 */
fun uprightMap(
    srcW: Int,
    srcH: Int,
    turn: Int,
    outW: Int,
    outH: Int,
    step: Int = 1,
    stride: Int = srcW / step,
    pixel: Int = 1
): IntArray {
    // With step 2 the source and output sizes are halved to chroma size.
    val sw = srcW / step
    val sh = srcH / step
    val (tw, th) = turnedSize(sw, sh, turn)
    val ow = outW / step
    val oh = outH / step
    // Source pixels per output pixel; the smaller ratio makes the output cover the turned frame.
    // For a 640x360 turned frame into 360x640, scale is 0.5625, so 202.5 columns are used from x0
    // = 218.75 and all 360 rows are used.
    val scale = min(tw.toFloat() / ow, th.toFloat() / oh)
    val x0 = (tw - ow * scale) / 2f
    val y0 = (th - oh * scale) / 2f
    return IntArray(ow * oh) { i ->
        val ux = (x0 + (i % ow) * scale).toInt().coerceIn(0, tw - 1)
        val uy = (y0 + (i / ow) * scale).toInt().coerceIn(0, th - 1)
        val (sx, sy) = fromSensor(ux, uy, sw, sh, turn)
        // Offset = row * row stride + column * pixel stride.
        sy.coerceIn(0, sh - 1) * stride + sx.coerceIn(0, sw - 1) * pixel
    }
}
