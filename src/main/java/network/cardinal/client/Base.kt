package network.cardinal.client

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

/**
 * The deterministic encoding this protocol uses.
 *
 *   value := uint(n) | nint(n) | bytes(b) | text(s) | list(l) | record(r)
 *   uint  := header(0, n)
 *   nint  := header(1, n)          ; stands for the value -1 - n
 *   bytes := header(2, len) followed by len octets
 *   text  := header(3, len) followed by len octets of UTF-8
 *   list  := header(4, count) followed by count values
 *   record := header(5, count) followed by (varint key, value) pairs, keys
 *             ascending, no duplicates
 *
 * A header is one varint: the type in the low 3 bits, the value or length in
 * the rest. A length or count may not exceed what remains to be read.
 */
object Base {
    /**
     * These bounds keep n shl 3 below 2^63, so every header is a non-negative Long that fits the
     * 9-byte varint the reader accepts.
     */
    private const val MIN_INT = -(1L shl 60)
    private const val MAX_INT = (1L shl 60) - 1

    /** How deep lists and records may nest when decoded. */
    const val MAX_DEPTH = 32

    /**
     * Encodes one value: integers within -2^60..2^60-1, booleans as 0 or 1,
     * bytes, text, lists and records. A value of any other shape throws.
     */
    fun encode(value: Any): ByteArray = ByteArrayOutputStream().also { write(it, value) }.toByteArray()

    private fun varint(out: ByteArrayOutputStream, x: Long) {
        var v = x
        // Seven bits per byte, low bits first, high bit set while more follow. For example, 300
        // encodes as 0xAC 0x02.
        while (v and 0x7FL.inv() != 0L) { out.write(((v and 0x7FL) or 0x80L).toInt()); v = v ushr 7 }
        out.write(v.toInt())
    }

    /**
     * For example, text of 5 bytes has the header (5 shl 3) or 3 = 43, a single byte.
     */
    private fun header(out: ByteArrayOutputStream, type: Int, n: Long) = varint(out, (n shl 3) or type.toLong())

    private fun write(out: ByteArrayOutputStream, value: Any) {
        when (value) {
            is Int -> write(out, value.toLong())
            is Long -> {
                require(value in MIN_INT..MAX_INT) { "$value is outside what an integer may be" }
                // A negative value stores -1 - value, so -1 encodes as header(1, 0) and -5 as
                // header(1, 4).
                if (value >= 0) header(out, 0, value) else header(out, 1, -1 - value)
            }
            is Boolean -> header(out, 0, if (value) 1L else 0L)
            is ByteArray -> { header(out, 2, value.size.toLong()); out.write(value) }
            is String -> { val b = value.toByteArray(Charsets.UTF_8); header(out, 3, b.size.toLong()); out.write(b) }
            is List<*> -> {
                header(out, 4, value.size.toLong())
                for (v in value) write(out, requireNotNull(v) { "a list holds no null" })
            }
            is Record -> {
                header(out, 5, value.fields.size.toLong())
                // The reader rejects keys that are not strictly ascending, so fields must iterate
                // in that order for the output to decode again.
                for (e in value.fields.entries) { val k = e.key.toLong(); val v = e.value; require(k >= 0) { "a key is unsigned" }; varint(out, k); write(out, requireNotNull(v) { "a record holds no null" }) }
            }
            else -> throw IllegalArgumentException("${value.javaClass.simpleName} has no encoding")
        }
    }

    fun decode(bytes: ByteArray): Any {
        val r = Reader(bytes)
        val v = r.value(0)
        // Rejecting leftovers means one byte string decodes to at most one value.
        if (r.at != bytes.size) throw Malformed("trailing bytes")
        return v
    }

    /** Decodes [bytes] and throws [Malformed] unless they hold a record. */
    fun decodeRecord(bytes: ByteArray): Record = decode(bytes) as? Record ?: throw Malformed("not a record")

    /**
     * Renders a decoded value as readable text. Bytes render as h'..'.
     * Booleans render as the integers they are encoded as.
     */
    fun render(value: Any): String = when (value) {
        is Int, is Long -> value.toString()
        is Boolean -> if (value) "1" else "0"
        is ByteArray -> "h'${toHex(value)}'"
        is String -> quoted(value)
        is List<*> -> value.joinToString(", ", "[", "]") { render(it!!) }
        is Record -> value.fields.entries.joinToString(", ", "{", "}") { (k, v) -> "$k: ${render(v!!)}" }
        else -> value.toString()
    }

    // A text renders between double quotes, with the backslash, the quote,
    // the newline and any control character escaped.
    private fun quoted(s: String): String {
        val out = StringBuilder("\"")
        var i = 0
        while (i < s.length) {
            // Stepping by code point keeps a surrogate pair together, so it is appended whole.
            val c = s.codePointAt(i)
            when {
                c == '"'.code -> out.append("\\\"")
                c == '\\'.code -> out.append("\\\\")
                c == '\n'.code -> out.append("\\n")
                c <= 0x1F || c in 0x7F..0x9F -> out.append("\\u{").append(Integer.toHexString(c)).append('}')
                else -> out.appendCodePoint(c)
            }
            i += Character.charCount(c)
        }
        return out.append('"').toString()
    }

    private class Reader(val bytes: ByteArray) {
        var at = 0
        /**
         * This is a Long so that it compares with decoded lengths of up to 2^60 without
         * overflowing an Int.
         */
        val left get() = (bytes.size - at).toLong()

        fun varint(): Long {
            var v = 0L; var shift = 0
            // Nine bytes give 63 bits, which is the most a header can use. A tenth byte throws.
            for (i in 0 until 9) {
                if (at >= bytes.size) throw Malformed("unexpected end")
                val b = bytes[at++].toInt() and 0xFF
                v = v or ((b and 0x7F).toLong() shl shift)
                if (b and 0x80 == 0) {
                    // A final zero byte after a continuation adds nothing, so 0x80 0x00 would be a
                    // second spelling of 0.
                    if (b == 0 && i > 0) throw Malformed("non-minimal varint")
                    return v
                }
                shift += 7
            }
            throw Malformed("varint longer than 9 bytes")
        }

        fun take(n: Long): ByteArray {
            // Checking first also makes the toInt calls exact, because n is then at most the array
            // size.
            if (n > left) throw Malformed("length exceeds input")
            val out = bytes.copyOfRange(at, at + n.toInt()); at += n.toInt(); return out
        }

        fun value(depth: Int): Any {
            val h = varint()
            val n = h ushr 3
            return when ((h and 7).toInt()) {
                // Integers and booleans both come back as Long.
                0 -> n
                1 -> -1 - n
                2 -> take(n)
                3 -> text(take(n))
                4 -> {
                    // The top level is depth 0, so 32 nested containers are allowed and a 33rd
                    // throws.
                    if (depth + 1 > MAX_DEPTH) throw Malformed("too deep")
                    // Every element takes at least one byte, so a larger count can never be met.
                    // The check also keeps toInt exact.
                    if (n > left) throw Malformed("length exceeds input")
                    // The capacity is capped so that a large claimed count reserves little before
                    // its elements are read.
                    var out = ArrayList<Any>(minOf(n, 256L).toInt())
                    repeat(n.toInt()) { out.add(value(depth + 1)) }
                    out
                }
                5 -> {
                    if (depth + 1 > MAX_DEPTH) throw Malformed("too deep")
                    if (n > left) throw Malformed("length exceeds input")
                    // Keys must be ascending, which also rules out duplicates.
                    val fields = Record()
                    // Starting below zero lets the first key be 0.
                    var last = -1L
                    repeat(n.toInt()) {
                        val k = varint()
                        if (k == last) throw Malformed("duplicate key")
                        if (k < last) throw Malformed("unsorted keys")
                        last = k
                        fields[k] = value(depth + 1)
                    }
                    fields
                }
                else -> throw Malformed("reserved type")
            }
        }

        fun text(b: ByteArray): String = try {
            // REPORT makes bad input fail instead of turning into U+FFFD.
            Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString()
        } catch (e: CharacterCodingException) { throw Malformed("invalid utf-8") }
    }
}
