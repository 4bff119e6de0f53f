/*
 * References are either text or raw id bytes, and both kinds compare and hash by content, so equal
 * references match in maps and sets.
 */
package network.cardinal.client.wire

import network.cardinal.client.toHex

/** Reference by text or by id bytes. */
sealed class Ref {
	class Typed(@JvmField val text: String) : Ref() {
		override fun equals(other: Any?) = other is Typed && other.text == text
		override fun hashCode() = text.hashCode()
		override fun toString(): String = Show.text(text)
	}

	class Id(@JvmField val bytes: ByteArray) : Ref() {
		override fun equals(other: Any?) = other is Id && other.bytes.contentEquals(bytes)
		override fun hashCode() = bytes.contentHashCode()
		override fun toString(): String = "h'" + toHex(bytes) + "'"
	}
}
