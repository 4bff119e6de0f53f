package network.cardinal.client

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.nio.ByteBuffer

/**
 * A stand-in camera. It hand-builds a 640x360 sensor frame whose image is [turningScene] seen through the
 * current upright turn, then runs it through the same converter a real camera frame gets, [Upright]`.convert`.
 * The scene is asymmetric, so a frame delivered the wrong way up shows it.
 */
internal class TurningTestSource(context: Context) : Source {
    private val worker = HandlerThread("call-test-turn").also(HandlerThread::start)
    private val display = DisplayTurn(context, Handler(worker.looper))

    private val began = System.nanoTime()
    private var count = 0L

    // The converter a real camera frame goes through.
    private val upright = Upright(640, 360, 640, 360)

    // The hand-built sensor frame, 640x360, at the fixed [SENSOR] angle.
    private val sensor = Yuv(640, 360)

    override fun next(ms: Long): Yuv? {
        // Paces frames to 15 a second, as a camera would.
        val due = began + count * 1_000_000_000L / 15
        // Milliseconds until this frame is due; when it is already overdue this is zero or
        // negative, so the frame is built at once without sleeping.
        val wait = (due - System.nanoTime()) / 1_000_000
        // If the frame is due later than the caller will wait, sleep out the whole budget and
        // return null without advancing count, so the same frame is tried again next call.
        if (wait > ms) {
            Thread.sleep(ms)
            return null
        }
        if (wait > 0) Thread.sleep(wait)

        // The turn that brings the sensor image upright at the current display angle; the scene is built upright
        // at that turn.
        val turn = uprightTurn(SENSOR, display.degrees, front = true)
        // With SENSOR 270, a display at 0 or 180 gives a quarter turn, so the upright scene is
        // 360x640 rather than 640x360.
        val (uw, uh) = turnedSize(640, 360, turn)

        val scene = turningScene(uw, uh, count)

        // The sampling map (sensor pixel -> upright scene pixel) is rebuilt only when the turn changes, so
        // ordinary frames allocate no maps.
        if (turn != seenFor) {
            // For each sensor luma pixel, its index in the upright scene's luma plane (row width
            // uw).
            seen = IntArray(640 * 360) { i -> toUpright(i % 640, i / 640, 640, 360, turn).let { (x, y) -> y * uw + x } }
            // Chroma is halved both ways, so the scene's chroma rows are uw / 2 wide.
            seenChroma = IntArray(320 * 180) { i -> toUpright(i % 320, i / 320, 320, 180, turn).let { (x, y) -> y * (uw / 2) + x } }
            seenFor = turn
        }
        val chromaSensor = 320 * 180
        val sceneLuma = uw * uh
        for (i in seen.indices) sensor.data[i] = scene.data[seen[i]]
        for (i in seenChroma.indices) {
            // The scene's U plane starts at uw * uh, and its V plane follows a quarter of that
            // later.
            sensor.data[640 * 360 + i] = scene.data[sceneLuma + seenChroma[i]]
            sensor.data[640 * 360 + chromaSensor + i] = scene.data[sceneLuma + sceneLuma / 4 + seenChroma[i]]
        }
        count++

        // Hand the planes over as a camera would (row stride == width, pixel stride 1) and return the
        // converted frame.
        return upright.convert(
            turn,
            plane(0, 640 * 360),
            640, 1,
            plane(640 * 360, chromaSensor),
            plane(640 * 360 + chromaSensor, chromaSensor),
            320, 1
        )
    }

    /**
     * Slicing makes index 0 the plane's first byte and its limit n, which is what Upright's
     * absolute reads and limit clamps rely on.
     */
    private fun plane(at: Int, n: Int): ByteBuffer = ByteBuffer.wrap(sensor.data, at, n).slice()

    // The sampling map last built, keyed by the turn it was made for; rebuilt only on a turn change.
    private var seen = IntArray(0)

    private var seenChroma = IntArray(0)

    /**
     * -1 matches no turn, so the first frame always builds the maps.
     */
    private var seenFor = -1

    override fun close() {
        display.close()
        worker.quitSafely()
    }


    companion object {
        // The sensor orientation this source simulates.
        const val SENSOR = 270
    }
}
