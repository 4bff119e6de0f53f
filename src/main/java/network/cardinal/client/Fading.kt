package network.cardinal.client

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/** Tracks whether the chrome over the stage is shown, when it was last touched, and whether the
 * last tap only revealed it. */
class Fading {
    /** Whether the chrome is on screen. */
    var shown by mutableStateOf(true)
    /** When the stage last saw a pointer event, from [System.nanoTime]. */
    var touched by mutableLongStateOf(0L)
    /** True when the last tap revealed the chrome instead of working it, so its click must not fire. */
    var revealing = false

    /** Watches pointer events on [m] without consuming them: every event shows the chrome and
     * stamps [touched], and a press while the chrome was hidden sets [revealing]. */
    fun watch(m: Modifier): Modifier = m.pointerInput(this) {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees each event before the children do. Nothing is consumed, so
                // their own handlers still run.
                val e = awaitPointerEvent(PointerEventPass.Initial)
                // shown must be read before it is set true below, or a press would never count as
                // revealing.
                if (e.type == PointerEventType.Press) revealing = !shown
                shown = true
                // nanoTime only measures elapsed time, not wall-clock time.
                touched = System.nanoTime()
            }
        }
    }

    /** Whether the last pointer event only revealed the chrome, for its `onClick`s to eat. Cleared
     * on read, so a click that was not its own cannot swallow the next. */
    fun tookTap(): Boolean {
        val r = revealing
        revealing = false
        return r
    }
}
