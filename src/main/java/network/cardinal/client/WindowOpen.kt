package network.cardinal.client

import android.net.LocalSocket
import java.io.IOException
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed
import network.cardinal.client.wire.Wire

// Keeps a watch open on the service while the window is open, and passes on
// what it hears.
class WindowOpen(
    private val path: String,
    private val heard: (Typed) -> Unit = {},
) {
    @Volatile private var open = false

    @Volatile private var socket: LocalSocket? = null

    /** Counts the watches opened, so a watch that was closed ends even when another has opened since. */
    @Volatile private var round = 0

    fun opened() {
        // A second call while the watch is open returns at once.
        if (open) return
        open = true
        val mine = ++round
        // Reconnects a second after each lost connection, until closed.
        Thread {
            while (open && round == mine) {
                var sock: LocalSocket? = null
                try {
                    // The socket is kept so that closed() can shut it and end a receive that is
                    // blocked.
                    sock = ServiceLink.connect(path).also { socket = it }
                    // closed while connecting.
                    if (!open || round != mine) { sock.close(); break }
                    val asked = Asks.Watch(window = true)
                    ServiceLink.send(sock, Wire.encode(asked))
                    // A missing answer is raised as IOException, so the loop retries it like a
                    // lost connection.
                    val answer = ServiceLink.receive(sock) ?: throw IOException("no answer")
                    ServiceLink.replyTo(asked, answer)
                    while (true) {
                        val frame = ServiceLink.receive(sock) ?: break
                        when (val message = Wire.read(frame, Records.Watch.KINDS)) {
                            // Changed messages and frames that cannot be read are dropped. Every
                            // other message is passed on.
                            null, is Records.Watch.Changed -> Unit
                            else -> heard(message)
                        }
                    }
                } catch (error: IOException) {
                } catch (error: ServiceError) {
                } finally {
                    // Each connection is closed once it ends, however it ends.
                    runCatching { sock?.close() }
                }
                if (open && round == mine) Thread.sleep(1_000)
            }
        }.start()
    }

    fun closed() {
        open = false
        val sock = socket
        if (sock != null) {
            // Each step runs separately, so a failure in one still lets the others run.
            runCatching { sock.shutdownOutput() }
            runCatching { sock.shutdownInput() }
            runCatching { sock.close() }
        }
        socket = null
    }
}
