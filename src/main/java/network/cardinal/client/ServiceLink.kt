package network.cardinal.client

import android.net.LocalSocket
import android.net.LocalSocketAddress
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import network.cardinal.client.wire.Args
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.NotAsDeclared
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed
import network.cardinal.client.wire.Wire

/**
 * The client's part of the link: a connection to a Unix domain socket at a path the caller
 * chooses, carrying one whole record per message in each direction -- a question and then
 * its answer, or a record the service sends on its own.
 */
class ServiceLink(private val path: String) {

    /**
     * Asks off the calling thread and waits for the answer; every page of a long list comes
     * home before this returns.
     */
    suspend fun <R : Typed> ask(args: Args<R>): R = withContext(Dispatchers.IO) {
        askNow(args)
    }

    /**
     * Asks on the calling thread, and waits. Every page of a long list comes home before this
     * returns, all asked over the one connection.
     */
    fun <R : Typed> askNow(args: Args<R>): R = connect(path).use { socket ->
        Wire.paged(args, MAX_PAGES) { once(socket, it) }
    }

    /**
     * Asks, off the calling thread, and waits for the answer -- only the first page of it.
     */
    suspend fun <R : Typed> askFirstPage(args: Args<R>): R = withContext(Dispatchers.IO) {
        // A single question, so a longer answer comes back as its first page only.
        connect(path).use { socket -> once(socket, args) }
    }

    /**
     * One question and its answer over an open connection. A question that cannot be encoded
     * is a ServiceError; a closed connection before the answer is an IOException.
     */
    private fun <R : Typed> once(socket: LocalSocket, args: Args<R>): R {
        val op = args.request.name
        val message = try {
            Wire.encode(args)
        } catch (e: IllegalArgumentException) {
            // An encoding failure leaves as a ServiceError with code 2, never as
            // IllegalArgumentException.
            throw ServiceError("$op: ${e.message}", 2L)
        }
        send(socket, message)
        val reply = receive(socket) ?: throw IOException("no answer")
        return replyTo(args, reply)
    }

    /**
     * What the service is saying, as it says it, off the calling thread. The flow says true
     * each time the service reports a change, and false each time the link is lost or could
     * not be made; [heard] gets every other record the service sends. After a loss it tries
     * again a second later, for as long as the flow is collected.
     */
    fun news(heard: (Typed) -> Unit = {}): Flow<Boolean> = flow {
        while (true) {
            try {
                connect(path).use { socket ->
                    val watch = Asks.Watch()
                    send(socket, Wire.encode(watch))
                    // The service must accept the watch before any event is read; a refusal leaves
                    // through the catches below and counts as a loss.
                    replyTo(watch, receive(socket) ?: throw IOException("no answer"))
                    var body = receive(socket)
                    while (body != null) {
                        // A null record is passed over, neither emitted nor given to heard.
                        val event = Wire.read(body, Records.Watch.KINDS)
                        if (event is Records.Watch.Changed) {
                            emit(true)
                        } else if (event != null) {
                            heard(event)
                        }
                        body = receive(socket)
                    }
                }
            } catch (e: IOException) {
                // The link is down; reported below.
            } catch (e: ServiceError) {
                // The service refused; reported below.
            }
            // Reached after every end of a connection, an orderly close included, so each loss is
            // reported once.
            emit(false)
            // One second between tries while the flow is still collected.
            delay(1000)
        }
    }.flowOn(Dispatchers.IO)

    companion object {
        /** Room for the largest message and one byte more, so an oversized one shows. */
        const val BUFFER = 262145

        /** The most pages gathered for one answer. */
        const val MAX_PAGES = 1000

        /** The reply to what was asked, as it was asked -- or UnreadableReply. */
        @Throws(ServiceError::class)
        fun <R : Typed> replyTo(args: Args<R>, reply: ByteArray): R =
            readable(args.request.name) { Wire.reply(args, reply) }

        /** What the service says about the given option. */
        @Throws(Malformed::class, ServiceError::class)
        fun programSaid(option: String, msg: ByteArray): Typed = Wire.reply(Wire.program(option), msg)

        /** Runs [read], turning a record that cannot be read into UnreadableReply. */
        @Throws(UnreadableReply::class)
        internal inline fun <T> readable(name: String, read: () -> T): T = try {
            // Inline, so read runs in place and any NotAsDeclared or Malformed it throws is caught
            // here.
            read()
        } catch (e: NotAsDeclared) {
            throw UnreadableReply("The answer to $name could not be read: ${e.message}.")
        } catch (e: Malformed) {
            throw UnreadableReply("The answer to $name was not one record (${e.message}).")
        }

        /** A sequenced-packet connection, so each message arrives whole. */
        fun connect(path: String): LocalSocket = LocalSocket(LocalSocket.SOCKET_SEQPACKET).also { s ->
            try {
                s.connect(LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM))
            } catch (e: IOException) {
                // A socket that did not connect is closed, so no descriptor is left behind.
                s.close()
                throw e
            }
            // Set a larger send buffer; failing to do so is not fatal.
            runCatching { s.sendBufferSize = 512 * 1024 }
        }

        /** One message, whole. */
        fun send(s: LocalSocket, bytes: ByteArray) {
            // BUFFER less one, 262144 bytes, is the largest message; the spare byte exists only so
            // receive can tell an oversized one apart.
            require(bytes.size <= BUFFER - 1) { "a message is at most ${BUFFER - 1} bytes" }
            s.outputStream.write(bytes)
        }

        /** One message, whole, or null when the other side has closed. */
        @Throws(IOException::class)
        fun receive(s: LocalSocket, buffer: ByteArray? = null): ByteArray? {
            val b = buffer ?: ByteArray(BUFFER)
            require(b.size >= BUFFER)
            // On a sequenced-packet socket one read takes one message, so a longer message fills
            // all 262145 bytes and is caught below.
            val n = s.inputStream.read(b)
            // A negative count means the other side has closed the connection.
            if (n < 0) return null
            if (n > BUFFER - 1) throw Malformed("a message larger than ${BUFFER - 1} bytes")
            // Only the bytes read are returned, so a caller's buffer can be passed again for the
            // next message.
            return b.copyOf(n)
        }
    }
}
