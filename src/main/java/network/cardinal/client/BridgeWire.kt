/*
 * Frames each message as a four-byte big-endian length followed by its encoding, capped at
 * Records.MAX_BRIDGE_MESSAGE in both directions, and converts addresses between colon-separated
 * hex text and six bytes.
 */
package network.cardinal.client

import network.cardinal.client.wire.NotAsDeclared
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed
import network.cardinal.client.wire.Wire
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * The Bridge protocol's framing and addresses.
 */
object BridgeWire {
    fun framed(message: Typed): ByteArray {
        val encoded = Wire.encode(message)
        require(encoded.size <= Records.MAX_BRIDGE_MESSAGE) { "a message of ${encoded.size} bytes" }
        // A 10-byte encoding yields 14 bytes: the int 10, then the payload.
        return ByteBuffer.allocate(4 + encoded.size).putInt(encoded.size).put(encoded).array()
    }

    /** The next message the Bridge asks; null at the end of the stream. */
    @Throws(IOException::class)
    fun receive(input: InputStream): Typed? {
        val data = DataInputStream(input)
        val message =
            try {
                val length = data.readInt()
                // The cap rejects a corrupt prefix before any buffer is allocated.
                if (length < 0 || length > Records.MAX_BRIDGE_MESSAGE) throw Malformed("a message of ${length.toUInt()} bytes")
                ByteArray(length).also(data::readFully)
            } catch (_: EOFException) {
                // End of stream inside either the prefix or the payload yields null.
                return null
            }
        return Wire.read(message, Records.BridgeAsks.KINDS)
            ?: throw NotAsDeclared("a message that is not the service's")
    }

    /** The Bridge's hex form for an address. */
    fun address(text: String): ByteArray =
        text.split(':').map { it.toInt(16).toByte() }.toByteArray().also {
            // Six parts are needed, for example 0A:1B:2C:3D:4E:5F.
            require(it.size == 6) { "$text is no address" }
        }

    /**
     * %02X prints a Byte unsigned, so -1 becomes FF.
     */
    fun address(bytes: ByteArray): String = bytes.joinToString(":") { "%02X".format(it) }
}
