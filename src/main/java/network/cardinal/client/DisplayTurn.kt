package network.cardinal.client

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.view.Display
import android.view.Surface

/**
 * Watches the default display's rotation and exposes it in degrees, as mapped by [displayDegrees].
 */
internal class DisplayTurn(context: Context, handler: Handler) {
    private val displays = context.getSystemService(DisplayManager::class.java)!!

    /** Current rotation in degrees; refreshed whenever the default display changes. */
    @Volatile
    var degrees: Int = read(); private set

    private val listener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(id: Int) = Unit
        override fun onDisplayRemoved(id: Int) = Unit
        override fun onDisplayChanged(id: Int) {
            if (id == Display.DEFAULT_DISPLAY) degrees = read()
        }
    }

    /**
     * Must follow the listener's declaration, since property initializers run in order.
     */
    init {
        // Callbacks run on the handler's thread; degrees is volatile so other threads see the new
        // value.
        displays.registerDisplayListener(listener, handler)
    }

    private fun read(): Int {
        // Falls back to ROTATION_0 when there is no default display.
        val rotation = displays.getDisplay(Display.DEFAULT_DISPLAY)?.rotation ?: Surface.ROTATION_0
        return displayDegrees(rotation)
    }

    fun close() {
        runCatching { displays.unregisterDisplayListener(listener) }
    }
}
