/*
 * Host-side stand-in for the phone's Bluetooth under Robolectric, for running the app on a host.
 * See stubs/README.md.
 */
package network.cardinal.standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothServerSocket

/**
 * Robolectric's adapter (its own shadow, with this one call changed) hands out L2CAP servers whose
 * PSM is -1, where a phone's system gives each a PSM of its own from the dynamic range (0x80 up).
 * This one does that, and keeps the last server so that a peer can be connected to it.
 */
@Implements(BluetoothAdapter::class)
class ShadowL2capAdapter : ShadowBluetoothAdapter() {
    @Implementation
    override fun listenUsingInsecureL2capChannel(): BluetoothServerSocket =
        ShadowBluetoothServerSocket.newInstance(BluetoothSocket.TYPE_L2CAP_LE, false, false, psms.getAndIncrement())
            .also { last = it }

    companion object {
        private val psms = AtomicInteger(0x80)

        /** The server handed out last. */
        @Volatile var last: BluetoothServerSocket? = null
    }
}
