/*
 * Releases a held wake lock when the Compose effect is disposed, waiting for no proximity first; a
 * null lock is ignored.
 */
package network.cardinal.client

import android.os.PowerManager
import androidx.compose.runtime.DisposableEffectResult

class WakeLockDisposable(private val near: PowerManager.WakeLock?) : DisposableEffectResult {
    override fun dispose() {
        if (near != null && near.isHeld) {
            near.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
        }
    }
}
