package network.cardinal.client

import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import java.io.FileDescriptor
import java.io.IOException
import java.security.MessageDigest

/**
 * Hands other apps on this device a connection to the service, under their own
 * program name.
 */
object AppBridge {
    /** The most a message on the bridge may be. */
    const val BRIDGE_MOST = 4096

    /** The most a program's own name may be. */
    const val MOST_NAME = 512

    /** How long the service is given to answer, before giving up. */
    private const val ANSWER_MS = 10_000

    /**
     * The program's name, from its package and the SHA-256 of its one signing
     * certificate.
     */
    fun programName(packages: List<String>, signers: (String) -> List<ByteArray>): String {
        if (packages.isEmpty()) throw SecurityException("Cardinal cannot tell which app is asking.")
        // Several packages share the caller's identity, and picking one could name the wrong app.
        if (packages.size > 1) throw SecurityException(
            "Cardinal cannot tell apart the apps that share this user " +
                "(${packages.sorted().joinToString(", ")}).",
        )

        val name = packages[0]
        val certificates = signers(name)
        // None or several certificates are refused, so the name rests on exactly one.
        if (certificates.size != 1) throw SecurityException(
            "$name is signed by ${certificates.size} certificates; Cardinal names an app by one.",
        )

        val key = MessageDigest.getInstance("SHA-256").digest(certificates[0])
        val program = "$name ${key.toHex()}"

        // A program's name is capped in length and free of control characters.
        val tooLong = program.toByteArray(Charsets.UTF_8).size > MOST_NAME
        if (tooLong || program.any { it.isISOControl() }) throw SecurityException("Cardinal cannot name $name.")

        return program
    }

    /** What Cardinal writes on the bridge: the program, as a record. */
    @Throws(IOException::class)
    fun bridgeMessage(program: String): ByteArray =
        Base.encode(Record().with(1L, program))

    /**
     * Checks the service's answer: zero means the connection was taken, anything
     * else is why not.
     */
    @Throws(Malformed::class)
    fun bridgeAnswer(msg: ByteArray) {
        val record = Base.decodeRecord(msg)
        // A missing or non-number status is malformed, not a refusal.
        val answer = record.get(0L) as? Long ?: throw Malformed("the bridge's answer has no number")
        if (answer == 0L) return

        // With no reason given, the status number itself becomes the message.
        val error = record.get(1L) as? String ?: "error $answer"
        throw IllegalStateException("Cardinal would not take the connection: $error")
    }

    /**
     * Makes a socket pair, sends one end to the service at [path] under [program]'s
     * name, and returns a duplicate of the other end.
     */
    @Throws(IOException::class)
    fun handOver(path: String, program: String): ParcelFileDescriptor {
        val ours = FileDescriptor()
        val theirs = FileDescriptor()
        try {
            Os.socketpair(OsConstants.AF_UNIX, OsConstants.SOCK_SEQPACKET, 0, ours, theirs)
        } catch (e: ErrnoException) {
            throw IllegalStateException("Cardinal could not make a connection: ${e.message}")
        }

        // The other end is only handed over once the service has accepted the connection.
        try {
            val said = LocalSocket(LocalSocket.SOCKET_SEQPACKET).use { socket ->
                socket.connect(LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM))
                // Bounds the read below to ten seconds, so a silent service fails instead of
                // hanging.
                socket.soTimeout = ANSWER_MS

                // Our end travels with the first write, alongside the program's name.
                socket.setFileDescriptorsForSend(arrayOf(ours))
                socket.outputStream.write(bridgeMessage(program))

                // Later writes carry no descriptor.
                socket.setFileDescriptorsForSend(null)
                // One byte beyond the cap, so a packet longer than BRIDGE_MOST fills it and is
                // rejected rather than cut to size unnoticed.
                val buf = ByteArray(BRIDGE_MOST + 1)
                val n = socket.inputStream.read(buf)
                if (n < 0) throw IOException("the service closed the bridge")
                if (n > BRIDGE_MOST) throw Malformed("a message larger than $BRIDGE_MOST bytes")
                buf.copyOf(n)
            }

            bridgeAnswer(said)
            // The finally block closes theirs, so the caller gets a duplicate that stays open
            // after it.
            return ParcelFileDescriptor.dup(theirs)
        } finally {
            // Our ends close either way; the caller keeps the duplicate.
            runCatching { Os.close(ours) }
            runCatching { Os.close(theirs) }
        }
    }

}
