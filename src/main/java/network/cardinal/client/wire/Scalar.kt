/*
 * Holds one scalar, either a Long integer or text.
 */
package network.cardinal.client.wire

/** One scalar value. */
sealed class Scalar {
	data class Int(val n: Long) : Scalar()
	data class Text(val text: String) : Scalar()
}
