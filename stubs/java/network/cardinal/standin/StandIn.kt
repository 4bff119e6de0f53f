/*
 * The stand-in for Cardinal's service, for running the app on a host: a plain stand-in, not a
 * rebuild of the network node. It answers the app's requests from what it keeps, and stand-ins
 * sharing one folder reach each other through it. See stubs/README.md.
 */
@file:JvmName("StandInKt")

package network.cardinal.standin

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess
import network.cardinal.client.Base
import network.cardinal.client.Malformed
import network.cardinal.client.Record
import network.cardinal.client.wire.MessageDesc
import network.cardinal.client.wire.Records
import org.newsclub.net.unix.AFUNIXServerSocket
import org.newsclub.net.unix.AFUNIXSocket

/**
 * One stand-in, keeping its state in [dir] and listening at [socket] (sequenced packets, one
 * request and its reply per message, E-wire.md §2). [appSocket] takes connections handed over by
 * other apps, [bluetoothSocket] is where the app's Bluetooth bridge reaches it, and [shared] is the
 * folder it shares with other stand-ins.
 */
class StandIn(
    val dir: File,
    val socket: String,
    val appSocket: String? = null,
    val bluetoothSocket: String? = null,
    shared: File? = null,
) : Closeable {
    val shared = Shared(shared ?: File(dir, "standin-shared"))
    lateinit var state: State
        private set
    /** What takes over a stream request's connection after its DONE, by request name (`call-media`). */
    val streams = java.util.concurrent.ConcurrentHashMap<String, (java.io.InputStream, OutputStream) -> Unit>()
    private val answers = Answers(this)
    /** The stand-in's side of the app's Bluetooth bridge (Bridges.kt). */
    internal val bluetooth = BluetoothSide(this)
    private val watchers = CopyOnWriteArrayList<OutputStream>()
    private val closing = CopyOnWriteArrayList<Closeable>()
    private var lock: FileLock? = null
    @Volatile private var running = false

    /** Takes the directory's lock and starts listening; false when another stand-in holds it. */
    fun start(): Boolean {
        dir.mkdirs()
        lock = tryLock(dir) ?: return false
        state = State.read(dir) ?: State()
        running = true
        shared.online(state.deviceKey, true)
        registered()
        listen(socket, seq = true) { serve(it) }
        appSocket?.let { listen(it, seq = true) { handOver(it) } }
        thread("inbox") { while (running) { arrived(); Thread.sleep(POLL_MS) } }
        // The bridge dials in (stream), a control session or a data channel per connection.
        bluetoothSocket?.let { listen(it, seq = false) { s -> bluetooth.accepted(s) } }
        say("stand-in listening at $socket")
        return true
    }

    override fun close() {
        running = false
        closing.forEach { runCatching { it.close() } }
        listOfNotNull(socket, appSocket, bluetoothSocket).forEach { runCatching { Unix.forget(it) } }
        lock?.let { shared.online(state.deviceKey, false); runCatching { it.release(); it.channel().close() } }
    }

    private fun thread(name: String, run: () -> Unit) =
        Thread({ runCatching(run) }, "standin-$name").apply { isDaemon = true; start() }

    private fun listen(path: String, seq: Boolean, each: (AFUNIXSocket) -> Unit) {
        val server: AFUNIXServerSocket = Unix.listen(path, seq)
        closing += server
        thread("listen") {
            while (running) {
                val s = try { server.accept() } catch (e: IOException) { break }
                closing += s
                thread("conn") { s.use { each(it) }; closing -= s }
            }
        }
    }

    /** Prints one line, which is what the app keeps of what its service said. */
    fun say(line: String) {
        println(line)
        System.out.flush()
    }

    // ---- requests ----

    private fun serve(s: AFUNIXSocket) {
        val input = s.inputStream
        val out = s.outputStream
        val buffer = ByteArray(MAX_MESSAGE + 1)
        try {
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                val (request, args) = try {
                    Layouts.request(buffer.copyOf(n))
                } catch (e: Malformed) {
                    out.write(Layouts.error(2, "malformed request: ${e.message}"))
                    continue
                }
                if (request == null) {
                    out.write(Layouts.error(3, "unknown command"))
                    continue
                }
                if (request.stream) {
                    // The stream stays open after its DONE; watch gets the events from here on.
                    out.write(Layouts.reply(request.reply, emptyMap()))
                    streams[request.name]?.let { it(input, out); return }
                    if (request.name == "watch") {
                        // A watcher that has just come is told once that there is something to
                        // read, as it may have missed changes while it was away.
                        synchronized(this) {
                            out.write(Layouts.message(Layouts.constant("E_CHANGED") as MessageDesc<*>, mapOf("seq" to state.seq)))
                            watchers += out
                        }
                    }
                    continue
                }
                out.write(answers.answer(request, args))
            }
        } catch (e: IOException) {
            // the app went away
        } finally {
            watchers -= out
        }
    }

    /** Notes a change: the state is written and every watcher hears `changed`. */
    fun changed() = synchronized(this) {
        state.seq++
        state.write(dir)
        event(Layouts.constant("E_CHANGED") as MessageDesc<*>, mapOf("seq" to state.seq))
    }

    /** Tells every watcher [desc] with [fields]. */
    fun event(desc: MessageDesc<*>, fields: Fields) {
        val bytes = Layouts.message(desc, fields)
        for (w in watchers) {
            try { w.write(bytes) } catch (e: IOException) { watchers -= w }
        }
    }

    /** Puts this device in the shared folder once it has an identity. */
    fun registered() {
        val identity = state.identity ?: return
        shared.register(identity, state.deviceKey, state.name)
    }

    /** What other stand-ins left for this device. */
    private fun arrived() {
        val posts = shared.take(state.deviceKey)
        if (posts.isEmpty()) return
        synchronized(this) {
            posts.forEach { answers.arrived(it) }
            changed()
        }
    }

    // ---- other apps' connections (E-wire.md §5.3) ----

    private fun handOver(s: AFUNIXSocket) {
        s.setAncillaryReceiveBufferSize(1024)
        val buffer = ByteArray(4097)
        val n = s.inputStream.read(buffer)
        if (n < 0) return
        val fds = s.receivedFileDescriptors
        val program = runCatching { Base.decodeRecord(buffer.copyOf(n))[1L] as? String }.getOrNull()
        if (program == null || fds.isNullOrEmpty()) {
            s.outputStream.write(Base.encode(Record().with(0L, 1L).with(1L, "a connection comes with a program's name")))
            return
        }
        val conn = Unix.adopt(fds[0])
        closing += conn
        say("connection handed over for $program")
        s.outputStream.write(Base.encode(Record().with(0L, 0L)))
        // Served here: junixsocket closes the descriptors a socket received when that socket
        // closes, so this connection lasts only while [s] is open.
        conn.use { serve(it) }
        closing -= conn
    }

    companion object {
        const val MAX_MESSAGE = 262144
        const val POLL_MS = 200L
        const val ALREADY_RUNNING = "Cardinal is already running."

        /** The directory's lock, or null when another stand-in holds it. */
        fun tryLock(dir: File): FileLock? {
            val channel = RandomAccessFile(File(dir, "standin.lock"), "rw").channel
            val lock = try { channel.tryLock() } catch (e: OverlappingFileLockException) { null }
            if (lock == null) channel.close()
            return lock
        }
    }
}

/** The program reply to `--store`: what the store in [dir] holds, whether or not one runs. */
fun store(dir: File): ByteArray {
    val state = try {
        State.read(dir)
    } catch (e: Exception) {
        return Layouts.reply(Layouts.constant("P_STORE"), mapOf("store" to "unreadable", "refusal" to "${e.message}"))
    }
    val kind = if (state == null) Records.Program.Store.STORE_EMPTY else Records.Program.Store.STORE_CURRENT
    val bytes = File(dir, State.FILE).length()
    val holds = mapOf(
        "bytes" to bytes, "identity" to (state?.identity != null), "local" to 0L, "local_bytes" to 0L,
        "objects" to (state?.chats?.values?.sumOf { it.size } ?: 0).toLong(), "other" to false,
        "spaces" to 0L, "unsaved" to 0L, "unsaved_bytes" to 0L,
    )
    return Layouts.reply(Layouts.constant("P_STORE"), mapOf("holds" to holds, "store" to kind))
}

/** The program reply to `--clear`: the store in [dir] is gone, unless a stand-in is running on it. */
fun clear(dir: File): ByteArray {
    val lock = StandIn.tryLock(dir) ?: return Layouts.error(1, StandIn.ALREADY_RUNNING)
    try {
        File(dir, State.FILE).delete()
    } finally {
        lock.release()
        lock.channel().close()
    }
    return Layouts.reply(Layouts.constant("P_CLEAR"), emptyMap())
}

/**
 * Runs as the service does: in its directory (the working directory), told where to listen by
 * `CARDINAL_SOCKET`, `CARDINAL_APP_SOCKET` and `CARDINAL_BLUETOOTH_SOCKET`; the shared folder is
 * `CARDINAL_STANDIN_SHARED`, or the path in the file `standin-shared.path` in the directory. With
 * `--store` or `--clear` it prints that program reply and ends.
 */
fun main(args: Array<String>) {
    val dir = File(System.getProperty("user.dir"))
    when (args.firstOrNull()) {
        "--store" -> { System.out.write(store(dir)); System.out.flush(); return }
        "--clear" -> { System.out.write(clear(dir)); System.out.flush(); return }
    }
    val env = System.getenv()
    val shared = env["CARDINAL_STANDIN_SHARED"]?.let(::File)
        ?: File(dir, "standin-shared.path").takeIf { it.isFile }?.readText()?.trim()?.let(::File)
    val standIn = StandIn(
        dir,
        env["CARDINAL_SOCKET"] ?: File(dir, "s").path,
        env["CARDINAL_APP_SOCKET"],
        env["CARDINAL_BLUETOOTH_SOCKET"],
        shared,
    )
    if (!standIn.start()) {
        println(StandIn.ALREADY_RUNNING)
        exitProcess(1)
    }
    // Ended by the service, it leaves no socket file behind.
    Runtime.getRuntime().addShutdownHook(Thread { standIn.close() })
    // Runs until the service ends it.
    while (true) Thread.sleep(60_000)
}
