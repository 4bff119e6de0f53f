package network.cardinal.client

import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Wire

/**
 * Encodes and reads the records of a call's media stream.
 */
object Frames {
    /** Audio, the packet the host gives its codec. */
    fun audio(packet: ByteArray): ByteArray = Wire.encode(Records.CallMedia.Audio(packet, null))

    /**
     * A frame that is not audio.
     * A [size] of 0 or less is not sent.
     */
    fun other(packet: ByteArray, format: ByteArray, size: Int = 0): ByteArray =
        Wire.encode(Records.CallMedia.Frame(packet, format, null, size.takeIf { it > 0 }?.toLong()))

    /** The viewport this device shows the other party. */
    fun viewport(width: Int, height: Int): ByteArray =
        Wire.encode(Records.CallMedia.Viewport(width.toLong(), height.toLong(), null))

    /** A loudness level for the other side. */
    fun level(from: ByteArray, level: Int): ByteArray =
        Wire.encode(Records.CallMedia.Level(level.toLong(), from))

    /**
     * read returns null for a key whose size is not 1 or 2, so a size outside that range is lost
     * on the other side.
     */
    fun key(from: ByteArray, size: Int): ByteArray =
        Wire.encode(Records.CallMedia.Key(from, size.toLong()))

    /** The camera going on or off. */
    fun camera(on: Boolean): ByteArray =
        Wire.encode(Records.CallMedia.Camera(on))

    /** Parse a stream frame body, null if it is not a known kind or its values are out of range. */
    fun read(message: ByteArray): Frame? = when (val m = Wire.read(message, Records.CallMedia.KINDS)) {
        is Records.CallMedia.Audio -> Frame(audio = true, bytes = m.audio, format = null, from = m.from)
        is Records.CallMedia.Frame ->
            Frame(audio = false, bytes = m.frame, format = m.format, from = m.from, size = m.size?.takeIf { it in 1..2 }?.toInt() ?: 0)
        is Records.CallMedia.Viewport ->
            if (m.width in 1L..0xFFFF && m.height in 1L..0xFFFF)
                // Both sides must be in 1..65535, so toInt cannot overflow; a zero or oversized
                // side drops the record.
                Frame(audio = false, bytes = byteArrayOf(), format = null, from = m.from, viewport = m.width.toInt() to m.height.toInt())
            else null
        is Records.CallMedia.Asked ->
            Frame(audio = false, bytes = byteArrayOf(), format = null, from = null, asked = m.small to m.large)
        is Records.CallMedia.Key ->
            if (m.size in 1..2)
                // Unlike a frame's size, which falls back to 0, a key size out of range drops the
                // whole record.
                Frame(audio = false, bytes = byteArrayOf(), format = null, from = m.from, key = m.size.toInt())
            else null
        else -> null
    }

    /**
     * One parsed stream record. Records without a payload carry empty bytes and set only their own
     * field.
     */
    class Frame(
        val audio: Boolean,
        val bytes: ByteArray,
        val format: ByteArray?,
        val from: ByteArray?,
        /** the other side's viewport width and height. */
        val viewport: Pair<Int, Int>? = null,
        /** 1 or 2, 0 if not given. */
        val size: Int = 0,
        val asked: Pair<Boolean, Boolean>? = null,
        /** 1 or 2, 0 if not a key record. */
        val key: Int = 0,
    )
}
