package network.cardinal.client

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import java.util.concurrent.atomic.AtomicReference

/**
 * Camera2 frames in YUV_420_888, from the front camera when there is one. Frames are
 * throttled here (newest wins) and turned by [Upright] into upright 640x360 frames, whatever
 * the sensor's orientation and the screen's rotation. The front camera is mirrored; showing
 * it that way is the view's job.
 */
internal class CameraSource(context: Context) : Source {
  private val manager = context.getSystemService(CameraManager::class.java)!!
  private val worker = HandlerThread("call-camera").also { it.start() }
  val handler = Handler(worker.looper)
  /**
   * Holds at most one frame. A newer frame replaces it unread, and next() takes it out, so each
   * frame is handed over once.
   */
  private val latest = AtomicReference<Yuv?>(null)
  private val lock = Object()
  private var lastAt = 0L
  private val display = DisplayTurn(context, handler)
  private val front: Boolean
  private val sensor: Int
  private val upright: Upright
  val reader: ImageReader

  private var device: CameraDevice? = null
  internal var session: CameraCaptureSession? = null

  init {
    val ids = manager.cameraIdList
    require(ids.isNotEmpty()) { "this phone has no camera" }
    // Front when the phone has one, else the first there is
    val id = ids.firstOrNull {
      manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
          CameraCharacteristics.LENS_FACING_FRONT
    } ?: ids[0]
    val about = manager.getCameraCharacteristics(id)
    front = about.get(CameraCharacteristics.LENS_FACING) ==
        CameraCharacteristics.LENS_FACING_FRONT
    sensor = about.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    val sizes = about.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        .getOutputSizes(ImageFormat.YUV_420_888)
    val frame = sizes
        .filter { it.width >= 640 && it.height >= 360 }
        .minWithOrNull(
            // Sizes close to 16:9 first, then the smallest of them
            compareBy({ kotlin.math.abs(it.width * 9 - it.height * 16) > it.width / 8 },
                { it.width * it.height })
        ) ?: sizes.maxBy { it.width * it.height } // nothing reaches it: the biggest
    upright = Upright(frame.width, frame.height, 640, 360)
    reader = ImageReader.newInstance(frame.width, frame.height, ImageFormat.YUV_420_888, 3)
    reader.setOnImageAvailableListener({ r ->
      val image = runCatching { r.acquireLatestImage() }.getOrNull() ?: return@setOnImageAvailableListener
      try {
        val now = System.nanoTime()
        // Keeping frames at least 61,666,666 ns apart caps output at about 16.2 per second. A
        // frame arriving sooner is closed unconverted.
        if (now - lastAt < 61_666_666L) return@setOnImageAvailableListener // newest wins
        lastAt = now
        latest.set(convert(image))
        synchronized(lock) { lock.notifyAll() }
      } finally {
        // every image must be closed, or the reader runs out of its three buffers
        image.close()
      }
    }, handler)
    open(id)
  }

  override val mirrored: Boolean get() = front

  // Turns one frame upright for the sensor's orientation and the screen's rotation
  private fun convert(image: Image): Yuv {
    val p = image.planes
    val turn = uprightTurn(sensor, display.degrees, front)
    return upright.convert(turn,
      p[0].buffer, p[0].rowStride, p[0].pixelStride,
      p[1].buffer, p[2].buffer, p[1].rowStride, p[1].pixelStride)
  }

  private fun open(id: String) {
    manager.openCamera(id, object : CameraDevice.StateCallback() {
      override fun onOpened(camera: CameraDevice) {
        device = camera
        camera.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback() {
          override fun onConfigured(s: CameraCaptureSession) {
            session = s
            runCatching {
              val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
              request.addTarget(reader.surface)
              // Auto-exposure may run anywhere from 15 to 30 fps, but the throttle above passes at
              // most about 16 frames per second.
              request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(15, 30))
              s.setRepeatingRequest(request.build(), null, handler)
            }.onFailure { fail("the camera would not start: ${it.message}") }
          }
          override fun onConfigureFailed(s: CameraCaptureSession) = fail("the camera would not start")
        }, handler)
      }
      // These arrive on the handler thread: fail quietly, and the failure surfaces when
      // next() is called.
      override fun onDisconnected(camera: CameraDevice) = fail("the camera was taken by something else")
      override fun onError(camera: CameraDevice, error: Int) = fail("the camera failed ($error)")
    }, handler)
  }

  /**
   * Written on the handler thread and read by whoever calls next().
   */
  @Volatile private var failed: String? = null

  private fun fail(why: String) {
    Log.w("CardinalVideo", why)
    failed = why
    synchronized(lock) { lock.notifyAll() } // wake a waiting next() onto the reason
  }

  override fun next(ms: Long): Yuv? {
    failed?.let { throw IllegalStateException(it) }
    // A frame already waiting is returned at once, without waiting on the lock.
    latest.getAndSet(null)?.let { return it }
    // Wakes on a new frame, a failure or the timeout. An ms of 0 waits with no limit. Checked again
    // under the lock, so a frame or failure that came since is not waited for.
    synchronized(lock) { if (latest.get() == null && failed == null) lock.wait(ms) }
    failed?.let { throw IllegalStateException(it) }
    return latest.getAndSet(null) // null: nothing came in time
  }

  /**
   * Each close is guarded so that one throwing does not skip the rest. The thread quits last,
   * after already queued messages run.
   */
  override fun close() {
    display.close()
    runCatching { session?.close() }
    runCatching { device?.close() }
    runCatching { reader.close() }
    worker.quitSafely()
  }
}
