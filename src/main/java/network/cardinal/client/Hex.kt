package network.cardinal.client

/** Lowercase hex digits, by value. */
private const val HEX_DIGITS = "0123456789abcdef"

/**
 * The bytes as lowercase hex, two digits a byte. Its JVM name differs from the extension's, which
 * has the same signature there.
 */
@JvmName("hexOf")
fun toHex(bytes: ByteArray): String = bytes.toHex()

/** These bytes as lowercase hex, two digits a byte. */
fun ByteArray.toHex(): String {
    val out = StringBuilder(size * 2)
    for (b in this) out.append(HEX_DIGITS[(b.toInt() shr 4) and 0xF]).append(HEX_DIGITS[b.toInt() and 0xF])
    return out.toString()
}

/** The bytes [hex] spells, or null when it is not hex. */
@JvmName("bytesOfHex")
fun hexBytes(hex: String): ByteArray? = hex.hexBytes()

/**
 * The bytes this text spells in hex, either case, or null for an odd length or a character that
 * is no hex digit. Empty text gives no bytes.
 */
fun String.hexBytes(): ByteArray? {
    if (length % 2 != 0) return null
    val out = ByteArray(length / 2)
    for (i in out.indices) {
        val high = hexDigit(this[2 * i])
        val low = hexDigit(this[2 * i + 1])
        if (high < 0 || low < 0) return null
        out[i] = ((high shl 4) or low).toByte()
    }
    return out
}

/** The value of one hex digit, or -1. */
private fun hexDigit(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> -1
}
