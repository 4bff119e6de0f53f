/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import network.cardinal.client.BridgeWire
import network.cardinal.client.Malformed
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed
import network.cardinal.client.wire.Wire
import org.newsclub.net.unix.AFUNIXSocket

/**
 * What the app's Bluetooth bridge last told this stand-in. It is kept while the stand-in runs and
 * not stored: a bridge tells it all again when it comes back.
 */
class BridgeHeard {
    /** Whether a bridge holds a control session now. */
    @Volatile var connected = false
    /** Whether the phone sends extended advertisements; false until the bridge says. */
    @Volatile var extended = false
    /** Why Bluetooth can't be used, as the bridge said; null when nothing keeps it from working. */
    @Volatile var whyNot: String? = "Cardinal's Bluetooth bridge is not running"
    /** Where the bridge listens, once it does. */
    @Volatile var psm: Long? = null
    /** Whether the bridge was asked to listen, advertise and scan. */
    @Volatile var asked = false
    /** The last failure the bridge reported, until it is asked again. */
    @Volatile var error: String? = null
    /** The peers seen, by address: what each advertises. */
    val seen = ConcurrentHashMap<String, ByteArray>()
}

/**
 * The stand-in's side of the app's Bluetooth bridge (E-wire.md §5.2). The bridge connects to
 * `CARDINAL_BLUETOOTH_SOCKET` (stream, 4-byte lengths, BridgeWire): the first frame of a
 * connection says what it is. `Control` begins the control session: it is accepted, and while the
 * Bluetooth mode (Settings › Network) is not off and the bridge says nothing keeps it from working,
 * the bridge is asked to listen, then to advertise this device with the PSM it listens on, and to
 * scan. A peer seen advertising a PSM is dialled once (`Connect`). `Channel` and `Incoming` begin
 * a data channel to a peer: the stand-in writes its name as one line, and says each line the
 * peer writes.
 */
internal class BluetoothSide(private val standIn: StandIn) {
    val heard = BridgeHeard()
    private val ids = AtomicLong()
    /** Peers dialled, by the id their channel will carry. */
    private val dialled = ConcurrentHashMap<Long, String>()

    /** One connection from the bridge, which [standIn] accepted. */
    fun accepted(s: AFUNIXSocket) {
        val input = DataInputStream(s.inputStream)
        when (val first = read(input) ?: return) {
            is Records.BridgeSays.Control -> control(input, s.outputStream, first)
            is Records.BridgeSays.Channel -> channel(s.inputStream, s.outputStream, dialled.remove(first.id) ?: "channel ${first.id}")
            is Records.BridgeSays.Incoming -> channel(s.inputStream, s.outputStream, BridgeWire.address(first.addr))
            else -> standIn.say("bluetooth: the bridge began with $first")
        }
    }

    private fun control(input: DataInputStream, out: OutputStream, control: Records.BridgeSays.Control) {
        if (control.version != 1L) {
            write(out, Records.BridgeAsks.Refused(1L, "this service speaks version 1 of the bridge"))
            return
        }
        write(out, Records.BridgeAsks.Accepted(1L))
        standIn.say("bluetooth: bridge accepted, version ${control.version}")
        heard.connected = true
        val session = Thread({ drive(out) }, "standin-bluetooth").apply { isDaemon = true; start() }
        try {
            while (true) said(read(input) ?: break, out)
        } finally {
            session.interrupt()
            heard.connected = false
            heard.asked = false
            heard.psm = null
            heard.whyNot = BridgeHeard().whyNot
            standIn.say("bluetooth: bridge gone")
        }
    }

    /** Asks the bridge to start or stop as the mode and its state say, until the session ends. */
    private fun drive(out: OutputStream) {
        try {
            while (true) {
                val wanted = settingsOf(standIn).bluetooth != "off" && heard.whyNot == null
                if (wanted && !heard.asked) {
                    heard.asked = true
                    heard.error = null
                    write(out, Records.BridgeAsks.Listen())
                } else if (!wanted && heard.asked) {
                    heard.asked = false
                    heard.psm = null
                    write(out, Records.BridgeAsks.Unscan())
                    write(out, Records.BridgeAsks.Unadvertise())
                    write(out, Records.BridgeAsks.Unlisten())
                }
                Thread.sleep(DRIVE_MS)
            }
        } catch (e: InterruptedException) {
            // the session ended
        } catch (e: IOException) {
            // the bridge went away; the reading side sees it too
        }
    }

    private fun said(m: Typed, out: OutputStream) {
        when (m) {
            is Records.BridgeSays.State -> {
                heard.extended = m.extended
                heard.whyNot = m.whyNot
                standIn.say("bluetooth: state, extended ${m.extended}, ${m.whyNot ?: "nothing keeps it from working"}")
            }
            is Records.BridgeSays.Listening -> {
                heard.psm = m.psm
                standIn.say("bluetooth: listening on ${m.psm}")
                write(out, Records.BridgeAsks.Advertise(advertised(m.psm)))
                write(out, Records.BridgeAsks.Scan())
            }
            is Records.BridgeSays.Seen -> {
                val addr = BridgeWire.address(m.addr)
                val before = heard.seen.put(addr, m.data)
                standIn.say("bluetooth: seen $addr")
                val psm = psmOf(m.data)
                if (before == null && psm != null) {
                    val id = ids.incrementAndGet()
                    dialled[id] = addr
                    write(out, Records.BridgeAsks.Connect(m.addr, id, psm, m.random))
                }
            }
            is Records.BridgeSays.ListenFailed -> failed("listening failed: ${m.why}")
            is Records.BridgeSays.AdvertiseFailed -> failed("advertising failed: ${m.why}")
            is Records.BridgeSays.ScanFailed -> failed("scanning failed: ${m.why}")
            is Records.BridgeSays.ConnectFailed -> {
                val addr = dialled.remove(m.id)
                addr?.let { heard.seen.remove(it) } // seen again, it is dialled again
                standIn.say("bluetooth: no channel to ${addr ?: m.id}: ${m.why}")
            }
            else -> standIn.say("bluetooth: the bridge said $m")
        }
    }

    private fun failed(why: String) {
        heard.error = why
        standIn.say("bluetooth: $why")
    }

    /** What this device advertises: the PSM it listens on (two bytes), then its device key. */
    private fun advertised(psm: Long): ByteArray =
        ByteBuffer.allocate(2 + standIn.state.deviceKey.size).putShort(psm.toShort()).put(standIn.state.deviceKey).array()

    /** The PSM a peer advertises, as [advertised] writes it; null when it is none. */
    private fun psmOf(data: ByteArray): Long? {
        if (data.size < 2) return null
        val psm = ByteBuffer.wrap(data).short.toLong() and 0xFFFF
        return psm.takeIf { it in 1..0xFFFF }
    }

    /** A data channel to the peer at [who]: raw bytes both ways, a line at a time here. */
    private fun channel(input: InputStream, out: OutputStream, who: String) {
        standIn.say("bluetooth: channel with $who")
        try {
            out.write("${standIn.state.name}\n".toByteArray())
            out.flush()
            input.bufferedReader().forEachLine { standIn.say("bluetooth: $who says $it") }
        } catch (e: IOException) {
            // the peer went away
        }
        standIn.say("bluetooth: channel with $who ended")
    }

    private fun read(input: DataInputStream): Typed? = try {
        val n = input.readInt()
        if (n < 0 || n > Records.MAX_BRIDGE_MESSAGE) throw Malformed("a message of $n bytes")
        Wire.read(ByteArray(n).also { input.readFully(it) }, Records.BridgeSays.KINDS)
    } catch (e: EOFException) {
        null
    } catch (e: IOException) {
        null
    }

    private fun write(out: OutputStream, m: Typed) = synchronized(out) {
        out.write(BridgeWire.framed(m))
        out.flush()
    }

    companion object {
        /** How often the session looks at the Bluetooth mode. */
        const val DRIVE_MS = 200L
    }
}

/**
 * What the bridge says of Bluetooth, as the `bluetooth` answer carries it (`on`, `why_not`,
 * `error`, `too_old`), for the mode [mode]: on once the bridge listens.
 */
internal fun bridgeSaid(standIn: StandIn, mode: String): Fields {
    val heard = standIn.bluetooth.heard
    if (mode == "off") return mapOf("on" to false, "why_not" to heard.whyNot.takeIf { heard.connected })
    return mapOf(
        "on" to (heard.psm != null), "why_not" to heard.whyNot, "error" to heard.error,
        "too_old" to (heard.connected && heard.whyNot == null && !heard.extended),
    )
}
