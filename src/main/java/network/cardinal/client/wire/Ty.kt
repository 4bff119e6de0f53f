/*
 * Describes a field's wire type as a code plus, for byte strings, a required length (-1 means
 * any), for lists an item type, and for records a record name; of builds one from a compact letter
 * string.
 */
package network.cardinal.client.wire

/**
 * Field types of the wire type universe.
 */
class Ty(
  @JvmField val code: Int,
  @JvmField val size: Int = -1,
  @JvmField val item: Ty? = null,
  @JvmField val record: String? = null,
) {
  /**
   * Looked up by record name on first use, so it only works on C_REC types, where record is set.
   */
  internal val desc: Desc<*> by lazy { Descs.named(record!!) }

  companion object {
    @JvmField val TEXT = Ty(C_TEXT)
    @JvmField val BYTES = Ty(C_BYTES)
    @JvmField val UINT = Ty(C_UINT)
    @JvmField val INT = Ty(C_INT)
    @JvmField val BOOL = Ty(C_BOOL)
    @JvmField val REF = Ty(C_REF)
    @JvmField val KIND = Ty(C_KIND)
    @JvmField val SCALAR = Ty(C_SCALAR)
    fun of(s: String, at: Int = 0): Ty = when (s[at]) {
      'T' -> TEXT; 'U' -> UINT; 'I' -> INT; 'O' -> BOOL; 'R' -> REF
      'K' -> KIND; 'S' -> SCALAR
      'B' -> if (at + 1 < s.length) Ty(C_BYTES, size = s.substring(at + 1).toInt()) else BYTES
      'L' -> Ty(C_LIST, item = of(s, at + 1))
      '@' -> Ty(C_REC, record = s.substring(at + 1))
      else -> error("no type $s")
    }

    const val C_TEXT = 0
    const val C_BYTES = 1
    const val C_UINT = 2
    const val C_INT = 3
    const val C_BOOL = 4
    const val C_REF = 5
    const val C_KIND = 6
    const val C_SCALAR = 7
    const val C_LIST = 8
    const val C_REC = 9
  }
}
