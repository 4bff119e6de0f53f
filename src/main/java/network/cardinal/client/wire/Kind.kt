package network.cardinal.client.wire

import network.cardinal.client.toHex

/** A kind: named by bytes or by a number. */
sealed class Kind {
	class Named(@JvmField val bytes: ByteArray) : Kind() {
		/**
		 * Compares byte contents, so two Named with equal bytes match as map keys and set members.
		 */
		override fun equals(other: Any?) = other is Named && other.bytes.contentEquals(bytes)
		override fun hashCode() = bytes.contentHashCode()
		override fun toString(): String = "h'" + toHex(bytes) + "'"
	}
	data class Number(val n: Long) : Kind()
}
