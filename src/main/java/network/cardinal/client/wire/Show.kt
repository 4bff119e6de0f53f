/*
 * Renders a Typed value as brace-wrapped text: record walks the descriptor's fields in order and
 * passes each present value to value, which recurses into nested records and lists.
 */
package network.cardinal.client.wire

import network.cardinal.client.Base
import network.cardinal.client.toHex

/**
 * Source-shaped rendering of a typed value.
 */
object Show {
  /**
   * Null fields are left out, so values [5L, null] for fields a and b give "{a: 5}".
   */
  fun record(r: Typed): String {
    val d = r.wireDesc
    val v = r.wireValues()
    return d.fields.indices
      .filter { v[it] != null }
      .joinToString(", ", "{", "}") { "${d.fields[it].name}: ${value(v[it]!!)}" }
  }

  fun value(v: Any): String = when (v) {
    is Typed -> record(v)
    is ByteArray -> "h'${v.toHex()}'"
    is String -> text(v)
    is Boolean -> if (v) "1" else "0"
    is List<*> -> v.joinToString(", ", "[", "]") { value(it!!) }
    is Ref, is Kind -> v.toString()
    is Scalar.Int -> "${v.n}"
    is Scalar.Text -> text(v.text)
    else -> v.toString()
  }

  fun text(s: String): String = Base.render(s)
}
