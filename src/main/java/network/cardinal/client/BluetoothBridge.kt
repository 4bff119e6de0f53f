package network.cardinal.client

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import android.bluetooth.le.AdvertisingSetParameters
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.os.Build
import android.os.ParcelUuid
import android.util.Log

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed

/**
 * Carries out Bluetooth operations on behalf of Cardinal's service, which talks to it over a local
 * socket at [path].
 */
class BluetoothBridge(
    private val context: Context,
    private val path: String,
    private val scope: CoroutineScope,
) {

    /** The control connection to the service and its output; `null` while not connected. */
    @Volatile private var controlSocket: LocalSocket? = null
    @Volatile private var out: OutputStream? = null
    @Volatile private var server: BluetoothServerSocket? = null
    private var scanning: ScanCallback? = null
    private val adapter: BluetoothAdapter? = context.getSystemService(BluetoothManager::class.java)?.adapter
    private val advertising = mutableListOf<AdvertisingSetCallback>()
    private var stateReceiver: BroadcastReceiver? = null
    /** The connect loop that start launched, for stop to cancel. */
    private var loop: Job? = null

    // The peers recently seen, by address, so `connect` can dial by address without scanning again.
    // Bounded: the least recently used go first.
    private val seen = object : LinkedHashMap<String, BluetoothDevice>(64, 0.75f, true) {
        // Access order is on, so lookups also move an entry to the back; past 300 entries the
        // least recently used is dropped.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, BluetoothDevice>?): Boolean =
            size > 300
    }

    /** Watch the adapter's state and launch the connect loop. */
    fun start() {
        running = this

        // Report every change of the adapter's state; when Bluetooth goes off, drop the control
        // connection so that the bridge starts over.
        val stateReceiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                tellState()
                when (i.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> restart()
                    else -> {}
                }
            }
        }
        context.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        this.stateReceiver = stateReceiver

        loop = scope.launch(Dispatchers.IO) {
            var unanswered = 0
            while (isActive) {
                // A service that refuses the bridge, or that fails to answer twice running, is of
                // another version: tell the user, and wait longer before trying again.
                var wait = 2_000L
                try {
                    // The counter is reset only once the service has accepted the bridge, so
                    // failed handshakes in a row keep adding up.
                    control { unanswered = 0 }
                } catch (e: BridgeDiffers) {
                    unanswered += 1
                    // A message means the service answered with something unexpected, so warn at
                    // once; no message means it did not answer, which is warned about only the
                    // second time in a row.
                    if (e.message != null || unanswered > 1) {
                        Log.w(TAG, "the bridge: ${e.message ?: "the service did not answer"}")
                        trouble = "This app and its service on this phone are of different versions. " +
                            "Update Cardinal, or restart the phone."
                        wait = TRY_AGAIN_MS
                    }
                } catch (e: IOException) {
                    // no service to talk to yet: try again
                }
                // Whatever the service asked for must not outlive its connection.
                stopAll()
                delay(wait)
            }
        }
    }

    /** Unregister the state receiver and stop everything the bridge started. */
    fun stop() {
        // Clears the slot only if no newer bridge has taken it.
        if (running === this) running = null
        // Unregistering throws if the receiver is not registered, as when stop runs twice.
        stateReceiver?.let { runCatching { context.unregisterReceiver(it) } }
        // The loop is cancelled before the control connection closes, so it does not dial again.
        loop?.cancel()
        restart()
        stopAll()
    }

    private fun state(): Records.BridgeSays.State {
        val cannot = when {
            adapter == null -> "this phone has no Bluetooth"
            !hasBluetoothPermissions(context) -> "Cardinal may not use Bluetooth: allow it in the app's permissions"
            !adapter.isEnabled -> "Bluetooth is off on this phone"
            adapter.bluetoothLeAdvertiser == null -> "this phone cannot advertise over Bluetooth Low Energy"
            else -> null
        }
        // Reported only when nothing keeps the bridge from working; any exception from the query
        // counts as unsupported.
        val extended = cannot == null &&
            runCatching { adapter!!.isLeExtendedAdvertisingSupported }.getOrDefault(false)
        return Records.BridgeSays.State(extended, cannot)
    }

    private fun tellState() = say(state())

    // Close the control connection, if there is one; the connect loop then starts over.
    internal fun restart() {
        val s = controlSocket ?: return
        // Shutting down the input wakes the read blocked in the control loop. Each step is caught
        // on its own so that one failure does not skip the rest.
        runCatching { s.shutdownInput() }
        runCatching { s.shutdownOutput() }
        runCatching { s.close() }
    }

    /** Tell the service the state again, after the user changed the app's permissions. */
    fun permissionsChanged(): Job = scope.launch(Dispatchers.IO) { tellState() }

    @Synchronized
    internal fun say(m: Typed) {
        // Synchronized because scan callbacks, pumps and connect coroutines all call this; frames
        // from different threads must not interleave. Failures to write are dropped.
        try { out?.write(BridgeWire.framed(m)); out?.flush() } catch (_: IOException) {}
    }

    private fun connectSocket(): LocalSocket {
        val s = LocalSocket()
        try {
            s.connect(LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM))
        } catch (e: IOException) {
            // A socket that did not connect is closed, so no descriptor is left behind.
            s.close()
            throw e
        }
        return s
    }

    // Connect to the service, check that it speaks version 1, then carry out what it asks until the
    // connection ends.
    private fun control(accepted: () -> Unit) = connectSocket().use { socket ->
        socket.soTimeout = ANSWER_WITHIN_MS
        socket.outputStream.write(BridgeWire.framed(Records.BridgeSays.Control(Records.BRIDGE_VERSION)))
        socket.outputStream.flush()

        val input = socket.inputStream
        // The 10 s timeout makes a silent service end up here as an IOException, giving null and
        // so a BridgeDiffers with no message.
        val first = try {
            BridgeWire.receive(input)
        } catch (e: Malformed) {
            throw BridgeDiffers("the service's first message: ${e.message}")
        } catch (e: IOException) {
            // no answer: counted as the service not answering
            null
        }
        when (first) {
            is Records.BridgeAsks.Accepted ->
                if (first.version != Records.BRIDGE_VERSION)
                    throw BridgeDiffers("the service speaks version ${first.version}, not 1")
            is Records.BridgeAsks.Refused -> throw BridgeDiffers("the service, of version ${first.version}: ${first.why}")
            null -> throw BridgeDiffers()
            else -> throw BridgeDiffers("the service began with $first")
        }

        accepted()
        trouble = null
        socket.soTimeout = 0               // once accepted, the service may stay quiet for as long as it likes
        // Published only after the handshake, so `say` writes nothing to a service that has not
        // yet accepted.
        controlSocket = socket
        out = socket.outputStream
        tellState()
        try {
            while (true) {
                val m = try {
                    BridgeWire.receive(input)
                } catch (e: Malformed) {
                    throw BridgeDiffers("the service said: ${e.message}")
                } ?: break
                asked(m)
            }
        } finally {
            // Cleared when the connection ends, so that later `say` calls drop their messages
            // instead of writing to a closed stream.
            out = null
            controlSocket = null
        }
    }

    /** Run [work] with the adapter; if it fails, report the failure as [failed] makes it, if given. */
    private fun attempt(failed: ((String) -> Typed)? = null, work: (BluetoothAdapter) -> Unit) {
        try {
            val adapter = this.adapter
                ?: throw IllegalStateException("no Bluetooth")
            work(adapter)
        } catch (e: Exception) {
            // Without [failed], as for Unadvertise and Unscan, a failure is not reported.
            failed?.let { say(it(e.toString())) }
        }
    }

    private fun asked(m: Typed) = when (m) {
        is Records.BridgeAsks.Listen -> attempt(
            { why -> Records.BridgeSays.ListenFailed(why) },
            this::listen,
        )
        is Records.BridgeAsks.Unlisten  -> closeServer()
        is Records.BridgeAsks.Advertise -> attempt(
            { why -> Records.BridgeSays.AdvertiseFailed(why) },
        ) { advertise(it, m.data) }
        is Records.BridgeAsks.Unadvertise -> attempt { unadvertise(it) }
        is Records.BridgeAsks.Scan      -> attempt(
            { why -> Records.BridgeSays.ScanFailed(why) },
            this::scan,
        )
        is Records.BridgeAsks.Unscan    -> attempt { unscan(it) }
        is Records.BridgeAsks.Connect   -> attempt(
            { why -> Records.BridgeSays.ConnectFailed(m.id, why) },
        ) {
            // A PSM must fit in sixteen bits; a wider one would be cut short by toInt().
            require(m.psm in 1..0xFFFF) { "${m.psm} is no PSM" }
            connect(it, m.id, BridgeWire.address(m.addr), m.random, m.psm.toInt())
        }
        else -> throw BridgeDiffers("the service said $m once it was under way")
    }

    private fun closeServer() {
        val s = server
        // Cleared before closing, so the accept loop of this server sees `server !== s` and ends
        // without calling restart.
        server = null
        runCatching { s?.close() }
    }

    private fun listen(adapter: BluetoothAdapter) {
        // At most one server: the old one is closed and cleared first, so its accept loop ends
        // without restarting the bridge.
        closeServer()
        val s = try {
            adapter.listenUsingInsecureL2capChannel()
        } catch (e: Exception) {
            say(Records.BridgeSays.ListenFailed(e.toString()))
            return
        }
        server = s
        // The PSM is chosen by the system; the service needs it so that peers can dial it.
        say(Records.BridgeSays.Listening(s.psm.toLong()))
        scope.launch(Dispatchers.IO) {
            while (isActive) {
                val ch = try {
                    s.accept()
                } catch (e: IOException) {
                    // the server socket closed: if nobody closed it on purpose, start over
                    if (server === s) restart()
                    break
                }
                val addr = BridgeWire.address(ch.remoteDevice.address)
                bridge(ch, Records.BridgeSays.Incoming(addr, true))
            }
        }
    }

    private fun connect(adapter: BluetoothAdapter, id: Long, addr: String, random: Boolean, psm: Int) {
        scope.launch(Dispatchers.IO) {
            try {
                // Locked because scan callbacks write to `seen` on another thread, and with access
                // order even a lookup changes the map.
                val device = synchronized(seen) { seen[addr] }
                    ?: if (Build.VERSION.SDK_INT >= 33)
                        adapter.getRemoteLeDevice(
                            addr,
                            if (random) BluetoothDevice.ADDRESS_TYPE_RANDOM
                            else BluetoothDevice.ADDRESS_TYPE_PUBLIC,
                        )
                    else adapter.getRemoteDevice(addr)
                val ch = device.createInsecureL2capChannel(psm)
                // Blocks until connected or failed; it runs in its own coroutine so the control
                // loop keeps reading.
                ch.connect()
                bridge(ch, Records.BridgeSays.Channel(id))
            } catch (e: Exception) {
                say(Records.BridgeSays.ConnectFailed(id, e.toString()))
            }
        }
    }

    /** Open a fresh socket to the service, announce the channel with [head], and pipe the two together. */
    private fun bridge(ch: BluetoothSocket, head: Typed) {
        val s: LocalSocket
        try {
            s = connectSocket()
            s.outputStream.write(BridgeWire.framed(head))
            s.outputStream.flush()
        } catch (e: IOException) {
            // Without a socket to the service the channel would lead nowhere, so it is closed and
            // the peer sees it end.
            runCatching { ch.close() }
            return
        }
        // One pump per direction; whichever ends first closes both sockets, which makes the other
        // pump's read fail and end too.
        pump(ch, s, ch.inputStream, s.outputStream)
        pump(ch, s, s.inputStream, ch.outputStream)
    }

    private fun pump(ch: BluetoothSocket, s: LocalSocket, from: InputStream, to: OutputStream) =
        scope.launch(Dispatchers.IO) {
            val buf = ByteArray(4096)
            try {
                while (true) {
                    val n = from.read(buf)
                    if (n < 0) break
                    to.write(buf, 0, n)
                    to.flush()
                }
            } catch (_: IOException) {
            }
            runCatching { ch.close() }
            runCatching { s.close() }
        }

    private fun advertise(adapter: BluetoothAdapter, data: ByteArray) {
        unadvertise(adapter)    // at most one advertising set at a time
        val advertiser = adapter.bluetoothLeAdvertiser ?: return
        val uuid = ParcelUuid(CARDINAL_UUID)

        // Only extended advertising is used: no fallback to legacy advertisements.
        if (!adapter.isLeExtendedAdvertisingSupported) {
            say(Records.BridgeSays.AdvertiseFailed("this phone's Bluetooth sends no extended advertisements"))
            return
        }
        val params = AdvertisingSetParameters.Builder()
            .setLegacyMode(false)
            .setConnectable(true)
            .setScannable(false)
            .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
            .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM)
            .build()

        val ad = AdvertiseData.Builder()
            .addServiceUuid(uuid)
            .addServiceData(uuid, data)
            .build()
        val callback = object : AdvertisingSetCallback() {
            override fun onAdvertisingSetStarted(set: AdvertisingSet?, txPower: Int, status: Int) {
                // The callback stays in `advertising` even on failure, so unadvertise still stops
                // it.
                if (status != AdvertisingSetCallback.ADVERTISE_SUCCESS)
                    say(Records.BridgeSays.AdvertiseFailed("status $status"))
            }
        }
        advertiser.startAdvertisingSet(params, ad, null, null, null, callback)
        synchronized(advertising) { advertising += callback }
    }

    private fun unadvertise(adapter: BluetoothAdapter) {
        // Copied and cleared first, so the list is empty even if stopping a set throws.
        val all = synchronized(advertising) { advertising.toList().also { advertising.clear() } }
        for (cb in all) runCatching { adapter.bluetoothLeAdvertiser?.stopAdvertisingSet(cb) }
    }

    private fun scan(adapter: BluetoothAdapter) {
        unscan(adapter)
        val scanner = adapter.bluetoothLeScanner ?: return
        val uuid = ParcelUuid(CARDINAL_UUID)

        val filter = ScanFilter.Builder().setServiceUuid(uuid).build()
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setLegacy(false)
            .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
            .build()

        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Results without our service data are ignored, even though the filter asks for
                // the UUID.
                val data = result.scanRecord?.getServiceData(uuid) ?: return
                synchronized(seen) { seen[result.device.address] = result.device }
                say(Records.BridgeSays.Seen(BridgeWire.address(result.device.address), data, true))
            }
            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                results.forEach { onScanResult(0, it) }
            }
            override fun onScanFailed(errorCode: Int) {
                // The scan never started: forget it, so that unscan does not try to stop it.
                scanning = null
                say(Records.BridgeSays.ScanFailed(scanError(errorCode)))
            }
        }
        scanner.startScan(listOf(filter), settings, callback)
        scanning = callback
    }

    private fun unscan(adapter: BluetoothAdapter) {
        val cb = scanning ?: return
        // Cleared before stopping, so a second unscan does nothing.
        scanning = null
        runCatching { adapter.bluetoothLeScanner?.stopScan(cb) }
    }

    private fun stopAll() {
        // `controlSocket` is left to the finally in control, which clears it as that connection
        // ends.
        out = null
        closeServer()
        adapter?.let { adapter ->
            unadvertise(adapter)
            unscan(adapter)
        }
    }

    companion object {
        private const val TAG = "CardinalBluetooth"

        // How long to wait before trying again once the service is found to be of another version.
        private const val TRY_AGAIN_MS = 10_000L

        // How long the service has to answer.
        private const val ANSWER_WITHIN_MS = 10_000

        /** The bridge that is running, if any. */
        @Volatile var running: BluetoothBridge? = null

        /** What keeps the bridge from working, for the user to read; `null` when nothing does. */
        @Volatile var trouble: String? = null
    }
}
