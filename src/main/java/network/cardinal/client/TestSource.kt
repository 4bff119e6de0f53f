package network.cardinal.client

import kotlin.math.cos
import kotlin.math.sin

// A stand-in source: colour bars carrying a moving disc, at 15 frames a second.
internal class TestSource : Source {
    private val began = System.nanoTime()
    private var count = 0L // frames taken

    // The frame is 640x360 colour bars, a luma plane followed by the two quarter-size chroma planes.
    private val bars: ByteArray =
        ByteArray(640 * 360 * 3 / 2).also { f ->
            val y = intArrayOf(235, 210, 170, 145, 106, 81, 41, 16)
            val u = intArrayOf(128, 16, 166, 54, 202, 90, 240, 128)
            val v = intArrayOf(128, 146, 16, 34, 222, 240, 110, 128)
            for (r in 0 until 360) {
                for (c in 0 until 640) {
                    // c * 8 / 640 gives eight bars of 80 columns each; column 639 gives bar 7.
                    f[r * 640 + c] = y[c * 8 / 640].toByte()
                }
            }

            val plane = 640 * 360
            val half = 640 / 2
            for (r in 0 until 360 / 2) {
                for (c in 0 until half) {
                    // A chroma column covers two luma columns, so c * 16 / 640 equals 2c * 8 / 640
                    // and keeps the bars aligned.
                    val k = c * 16 / 640
                    f[plane + r * half + c] = u[k].toByte()
                    f[plane + plane / 4 + r * half + c] = v[k].toByte()
                }
            }
        }

    override fun next(ms: Long): Yuv? {
        // Frame `count` is due count / 15 seconds after the first.
        val due = began + count * 1_000_000_000L / 15
        val wait = (due - System.nanoTime()) / 1_000_000

        // A frame not due within `ms` returns null; `count` is unchanged, so the same frame is
        // awaited next call.
        if (wait > ms) {
            Thread.sleep(ms)
            return null
        }

        if (wait > 0) Thread.sleep(wait)
        // A copy, so the disc never marks the shared bars.
        val f = Yuv(640, 360, bars.copyOf())

        val cx = 320 + (sin(count * 0.08) * 56).toInt() // the disc swings
        val cy = 180 + (cos(count * 0.05) * 100).toInt()
        disc(f, cx, cy, DISC, 150, 44, 200)
        count++

        return f
    }

    override fun close() {}

    companion object {
        // The disc's radius.
        const val DISC = 40
    }
}
