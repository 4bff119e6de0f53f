package network.cardinal.client

import java.io.Serializable

import network.cardinal.client.wire.Ref

/**
 * The bytes that name someone on the wire.
 */
class Id(private val of: ByteArray) : Serializable {
    private val hash = of.contentHashCode()

    /** A fresh wire reference wrapping these bytes. */
    val ref: Ref get() = Ref.Id(of)

    /** The bytes, whole. */
    val bytes: ByteArray get() = of

    val hex: String get() = of.toHex()

    fun isEmpty(): Boolean = of.size == 0

    fun startsWith(start: Id): Boolean =
        start.of.size <= of.size && start.of.indices.all { start.of[it] == of[it] }

    override fun equals(other: Any?) =
        other is Id && hash == other.hash && of.contentEquals(other.of)

    override fun hashCode() = hash

    override fun toString() = hex

    companion object {
        private const val serialVersionUID = 1L

        val NONE = Id(ByteArray(0))

        /** A hex id, if it is one: blank or non-hex input gives null. */
        fun ofHex(hex: String): Id? = hexBytes(hex)?.takeIf(ByteArray::isNotEmpty)?.let(::Id)
    }
}
