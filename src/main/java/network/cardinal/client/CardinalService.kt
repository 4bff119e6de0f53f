package network.cardinal.client

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

/**
 * Keeps Cardinal's service, the program `libcardinald.so` shipped among the app's native
 * libraries, running while the app wants it: it runs the program as a child process and starts it
 * again whenever it ends, and keeps the last lines it printed.
 *
 * The program is told where to listen by its environment, as [TestPrograms] tells the programs it
 * runs: `CARDINAL_SOCKET` (requests, [socketPath]), `CARDINAL_APP_SOCKET` (other apps,
 * [appBridgePath]) and `CARDINAL_BLUETOOTH_SOCKET` (the [BluetoothBridge]); it runs in the app's
 * files directory, where its store lives.
 *
 * While it runs, the service also carries out Bluetooth for the program, tells it of network
 * changes and wakes through [Nudges], posts [Notices] as the program reports changes, and, in
 * debuggable builds, runs the programs [TestPrograms] is asked to.
 */
class CardinalService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Cleared when the service ends, so the program is not started again. */
    @Volatile private var running = false
    @Volatile private var daemon: Process? = null
    private var bridge: BluetoothBridge? = null

    private val nudges = Nudges()
    /** Wakes the nudging loop when a network change or a wake is noted. */
    private val noted = Channel<Unit>(Channel.CONFLATED)
    private var network: ConnectivityManager.NetworkCallback? = null
    private var woken: BroadcastReceiver? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Started with startForegroundService, so this must come promptly.
        startForeground(NOTIFICATION, notification())
        running = true
        Thread({ keepRunning() }, "cardinald").start()

        bridge = BluetoothBridge(this, bluetoothPath(this), scope).also { it.start() }
        watchNetwork()
        watchWakes()
        scope.launch { nudge() }
        scope.launch { look() }
        TestPrograms.watch(this)
    }

    // Every start of the app asks again; one running program serves them all.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        running = false
        daemon?.destroy()
        bridge?.stop()
        network?.let { runCatching { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) } }
        woken?.let { runCatching { unregisterReceiver(it) } }
        scope.cancel()
        super.onDestroy()
    }

    private fun notification(): Notification {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW),
        )
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.cardinal)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Cardinal is running")
            .setOngoing(true)
            .build()
    }

    /** Runs the program, and again each time it ends, until the service ends. */
    private fun keepRunning() {
        while (running) {
            val process = try {
                // One stream, read in the order written, as TestPrograms keeps its programs' output.
                program(this).redirectErrorStream(true).start()
            } catch (e: IOException) {
                begun()
                heard("Cardinal could not start: ${e.message}")
                null
            }
            if (process != null) {
                daemon = process
                begun()
                // The service may have ended while the program started.
                if (!running) process.destroy()
                runCatching { process.inputStream.bufferedReader().forEachLine { heard(it) } }
                runCatching { process.waitFor() }
            }
            if (running) Thread.sleep(RESTART_MS)
        }
    }

    /** Network changes, as the system reports them on the default network. */
    private fun watchNetwork() {
        val connectivity = getSystemService(ConnectivityManager::class.java) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(n: Network) = noteNetwork("network available")
            override fun onLost(n: Network) = noteNetwork("network lost")
            override fun onLinkPropertiesChanged(n: Network, p: LinkProperties) = noteNetwork("addresses changed")
        }
        runCatching { connectivity.registerDefaultNetworkCallback(callback) }.onSuccess { network = callback }
    }

    /** Wakes: the screen coming on, and the phone leaving its idle mode. */
    private fun watchWakes() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                when (i.action) {
                    Intent.ACTION_SCREEN_ON -> noteWake("screen on")
                    PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED ->
                        if (getSystemService(PowerManager::class.java)?.isDeviceIdleMode == false) noteWake("idle ended")
                }
            }
        }
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON).apply {
            addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
        registerReceiver(receiver, filter)
        woken = receiver
    }

    private fun noteNetwork(why: String) {
        synchronized(nudges) { nudges.networkChanged(SystemClock.elapsedRealtime(), why) }
        noted.trySend(Unit)
    }

    private fun noteWake(why: String) {
        synchronized(nudges) { nudges.wake(SystemClock.elapsedRealtime(), why) }
        noted.trySend(Unit)
    }

    /** Sends each nudge when [Nudges] says it is due, as `network-changed` or `wake`. */
    private suspend fun nudge() {
        val link = ServiceLink(socketPath(this))
        while (scope.isActive) {
            val due = synchronized(nudges) { nudges.dueIn(SystemClock.elapsedRealtime()) }
            if (due == null) {
                noted.receive()
                continue
            }
            if (due > 0) {
                withTimeoutOrNull(due) { noted.receive() }
                continue
            }
            val said = synchronized(nudges) { nudges.take(SystemClock.elapsedRealtime()) } ?: continue
            try {
                if (said.cmd == Nudges.WAKE) link.ask(Asks.Wake()) else link.ask(Asks.NetworkChanged(said.why))
            } catch (e: IOException) {
                synchronized(nudges) { nudges.unsaid(said, SystemClock.elapsedRealtime()) }
            } catch (e: ServiceError) {
                synchronized(nudges) { nudges.unsaid(said, SystemClock.elapsedRealtime()) }
            }
        }
    }

    /**
     * Looks for what to tell the user each time the program reports a change, whether or not a
     * screen is open.
     */
    private suspend fun look() {
        ServiceLink(socketPath(this)).news().collect { changed ->
            if (!changed) return@collect
            try {
                Notices.look(this)
            } catch (e: IOException) {
                // The program went away; the next change looks again.
            } catch (e: ServiceError) {
                // The same.
            }
        }
    }

    companion object {
        private const val CHANNEL = "service"
        private const val NOTIFICATION = 1
        private const val PROGRAM = "libcardinald.so"

        /** How long after the program ends it is started again. */
        private const val RESTART_MS = 1_000L

        /** How many of the program's last lines are kept. */
        private const val KEPT_LINES = 50

        /** The last lines of the latest run, and of the run before it. */
        private var lines = ArrayDeque<String>()
        private var before = ArrayDeque<String>()

        /** A new run begins; what the last one said is kept until this one says something. */
        private fun begun() = synchronized(this) {
            if (lines.isNotEmpty()) before = lines
            lines = ArrayDeque()
        }

        private fun heard(line: String) = synchronized(this) {
            lines.addLast(line)
            while (lines.size > KEPT_LINES) lines.removeFirst()
        }

        /** Where the service takes requests. */
        fun socketPath(context: Context): String = File(context.filesDir, "s").path

        /** Where the service takes connections handed over from other apps. */
        fun appBridgePath(context: Context): String = File(context.filesDir, "s-apps").path

        /** Where the service reaches the app's [BluetoothBridge]. */
        fun bluetoothPath(context: Context): String = File(context.filesDir, "s-bluetooth").path

        /** The program, to run with [options], told where everything is. */
        private fun program(context: Context, vararg options: String): ProcessBuilder {
            val lib = File(context.applicationInfo.nativeLibraryDir, PROGRAM)
            val process = ProcessBuilder(listOf(lib.path) + options)
                .directory(context.filesDir)
            process.environment()["CARDINAL_SOCKET"] = socketPath(context)
            process.environment()["CARDINAL_APP_SOCKET"] = appBridgePath(context)
            process.environment()["CARDINAL_BLUETOOTH_SOCKET"] = bluetoothPath(context)
            return process
        }

        /** Runs the program once with [option], and returns what it printed: its reply. */
        private fun said(app: Application, option: String): ByteArray {
            val process = program(app, option)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val bytes = process.inputStream.use { it.readBytes() }
            process.waitFor()
            return bytes
        }

        /** The store as the program finds it, whether or not it is running. */
        @Throws(IOException::class, ServiceError::class, Malformed::class)
        fun store(app: Application): Store {
            val s = ServiceLink.programSaid("--store", said(app, "--store")) as Records.Program.Store
            return Store(
                kind = s.store,
                writtenBy = s.writtenBy ?: "",
                refusal = s.refusal ?: "",
                identity = s.holds.identity,
                spaces = s.holds.spaces,
                bytes = s.holds.bytes,
                local = s.holds.local,
            )
        }

        /**
         * Clears this device's store through the program: an empty string once it is cleared,
         * otherwise why it was not.
         */
        suspend fun clear(app: Application): String = withContext(Dispatchers.IO) {
            try {
                ServiceLink.programSaid("--clear", said(app, "--clear"))
                ""
            } catch (e: ServiceError) {
                e.message ?: "Cardinal did not clear its store."
            } catch (e: Malformed) {
                "Cardinal answered something else: ${e.message}"
            } catch (e: IOException) {
                "Cardinal could not be run: ${e.message}"
            }
        }

        /**
         * What the program printed last, oldest line first: the lines of its latest run, or of the
         * run before while the latest has said nothing yet.
         */
        fun lastSaid(app: Application): String = synchronized(this) { lines.ifEmpty { before }.joinToString("\n") }
    }
}
