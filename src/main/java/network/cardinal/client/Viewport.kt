package network.cardinal.client

import kotlin.math.ceil
import kotlin.math.roundToInt

// Crop math for viewports shown from one packet.

// The lowest terms of w:h, halved (rounding up) until both sides fit in 16 bits.
fun lowest(w: Int, h: Int): Pair<Int, Int> {
    var a = w
    var b = h
    // Euclid's algorithm leaves the greatest common divisor in a, so 1920:1080 gives 120 and
    // reduces to 16:9.
    while (b != 0) {
        val t = a % b
        a = b
        b = t
    }
    // a is zero only when w and h are both zero, so this keeps the divisions below from dividing
    // by zero.
    val g = (if (a == 0) 1 else a).coerceAtLeast(1)
    var rw = w / g
    var rh = h / g
    // Halving both sides keeps roughly the same ratio, and rounding up never takes a positive side
    // to zero. For example, 131071:1 becomes 65536:1 and then 32768:1.
    while (rw > 0xFFFF || rh > 0xFFFF) {
        rw = (rw + 1) / 2
        rh = (rh + 1) / 2
    }
    return rw.coerceAtLeast(1) to rh.coerceAtLeast(1)
}

// The crop kept when a viewport of vw:vh sits inside a packet of pw:ph.
// Wider than the packet: full width, height trimmed. Taller: the reverse.
fun crop(pw: Int, ph: Int, vw: Int, vh: Int): Crop {
    if (pw <= 0 || ph <= 0 || vw <= 0 || vh <= 0) return Crop.WHOLE
    // A value above 1 means the viewport is wider than the packet. A 4:3 viewport in a 16:9 packet
    // gives 36/48 = 0.75, so it keeps 0.75 of the width and the full height.
    val ar = (vw.toDouble() * ph) / (vh.toDouble() * pw)
    return Crop(width = minOf(1.0, ar), height = minOf(1.0, 1 / ar))
}

// The smallest crop containing all of them: per axis, the largest any viewport
// needs.
fun union(crops: Collection<Crop>): Crop {
    if (crops.isEmpty()) return Crop.WHOLE
    return Crop(crops.maxOf { it.width }, crops.maxOf { it.height })
}

// The largest crop inside all of them: per axis, the smallest any viewport
// keeps.
fun intersection(crops: Collection<Crop>): Crop {
    if (crops.isEmpty()) return Crop.WHOLE
    return Crop(crops.minOf { it.width }, crops.minOf { it.height })
}

// The part every viewport keeps, as a fraction of what the packet shows.
// Null below two viewports.
fun reticle(crops: Collection<Crop>, shown: Crop = union(crops)): Crop? {
    if (crops.size < 2) return null
    val need = intersection(crops)
    return Crop(
        width = minOf(1.0, need.width / shown.width),
        height = minOf(1.0, need.height / shown.height),
    )
}

// One side of a crop in pixels: rounded up to a multiple of 16, at least 16,
// and the full side once it would reach it.
private fun cropPixelsSide(full: Int, f: Double): Int = if (f >= 1.0) {
    full
} else {
    val want = ceil(full * f).toInt()
    // For a side of 1080 at 0.75, 810 rounds up to 816.
    val rounded = (want + 15) / 16 * 16
    if (rounded >= full) full else rounded.coerceAtLeast(16)
}

// The crop as pixels of a w x h frame: (x, y, width, height), centred, with
// an even origin.
fun cropPixels(w: Int, h: Int, c: Crop): IntArray {
    val tw = cropPixelsSide(w, c.width)
    val th = cropPixelsSide(h, c.height)
    // Halving the spare pixels and then rounding down to even centres the crop. With 1080 and 816,
    // 264 spare pixels give a y of 132.
    return intArrayOf(((w - tw) / 2) / 2 * 2, ((h - th) / 2) / 2 * 2, tw, th)
}

// The centred cut of a w x h frame with the shape tw:th, as (x, y, width,
// height) with even sizes and origin. The whole frame when any size is not
// positive.
fun fitCut(w: Int, h: Int, tw: Int, th: Int): IntArray {
    if (w <= 0 || h <= 0 || tw <= 0 || th <= 0) return intArrayOf(0, 0, w, h)
    var cw: Int
    var ch: Int
    // The ratios are compared by cross-multiplying in Long, which avoids both division and Int
    // overflow.
    if (w.toLong() * th > tw.toLong() * h) {
        // the picture is wider than the target: keep the height, trim the
        // width.
        ch = h
        // This rounds to the nearest even width, never wider than the frame and never below 2.
        cw = minOf(w, (h.toDouble() * tw / th / 2).roundToInt() * 2).coerceAtLeast(2)
    } else {
        cw = w
        ch = minOf(h, (w.toDouble() * th / tw / 2).roundToInt() * 2).coerceAtLeast(2)
    }
    // an odd spare pixel goes to the right and the bottom.
    val kx = ((w - cw) / 2) / 2 * 2
    val ky = ((h - ch) / 2) / 2 * 2
    return intArrayOf(kx, ky, cw, ch)
}
