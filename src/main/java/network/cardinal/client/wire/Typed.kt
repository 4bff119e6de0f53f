package network.cardinal.client.wire

/** A record/union instance whose field values are decoded wire terms. */
abstract class Typed(@JvmField val wireDesc: Desc<*>) {
  abstract fun wireValues(): Array<Any?>
  /**
   * Needs the same descriptor instance and deeply equal values, so byte arrays compare by content.
   */
  override fun equals(other: Any?): Boolean =
    other is Typed && other.wireDesc === wireDesc && other.wireValues().contentDeepEquals(wireValues())
  override fun hashCode(): Int = wireValues().contentDeepHashCode()
  override fun toString(): String = Show.record(this)
}
