/*
 * Crops and resizes I420 frames: cut copies a rectangle of the luma plane plus the half-resolution
 * rectangle of each chroma plane, scale resamples by nearest neighbour from precomputed source
 * columns and rows, and fit crops to the rectangle fitCut returns before scaling.
 */
package network.cardinal.client

/** An I420 frame: a full Y plane, then quarter-size U and V planes. */
class Yuv(val width: Int, val height: Int, val data: ByteArray = ByteArray(height * width * 3 / 2)) {
	var turn: Int = 0

	fun cut(x: Int, y: Int, w: Int, h: Int): Yuv {
		// Returns this same instance, not a copy, when the rectangle covers the whole frame.
		if (x == 0 && y == 0 && w == width && h == height) return this
		val out = Yuv(w, h)
		for (r in 0 until h) System.arraycopy(data, (y + r) * width + x, out.data, r * w, w)
		val q = width * height / 4
		val oq = w * h / 4
		for (p in 0 until 2) {
			val from = width * height + p * q
			val to = w * h + p * oq
			// Chroma offsets halve x and y, so odd values round down; x=5 starts at chroma column
			// 2.
			for (r in 0 until h / 2) System.arraycopy(data, (y / 2 + r) * (width / 2) + from + x / 2, out.data, to + r * (w / 2), w / 2)
		}
		return out
	}

	fun fit(w: Int, h: Int): Yuv {
		val (x, y, cw, ch) = fitCut(width, height, w, h).toList()
		return cut(x, y, cw, ch).scale(w, h)
	}

	fun scale(w: Int, h: Int): Yuv {
		if (w == width && h == height) return this
		val out = Yuv(w, h)
		// Maps each output column to a source column; width 640 to w 320 gives sx[c] = 2c.
		val sx = IntArray(w) { width * it / w }
		val sy = IntArray(h) { height * it / h }
		for (r in 0 until h) {
			val from = sy[r] * width
			val to = r * w
			for (c in 0 until w) out.data[to + c] = data[sx[c] + from]
		}
		val q = width * height / 4
		val oq = w * h / 4
		val cw = w / 2
		val sw = width / 2
		for (p in 0 until 2) {
			val from = width * height + p * q
			val to = w * h + p * oq
			for (r in 0 until h / 2) {
				val src = from + sy[r * 2] / 2 * sw
				val dst = to + r * cw
				for (c in 0 until cw) out.data[dst + c] = data[src + sx[c * 2] / 2]
			}
		}
		return out
	}
}
