package network.cardinal.client.wire

/** A field of a layout: its number, name, type and whether it may be absent. */
class F(@JvmField val n: Int, @JvmField val name: String, @JvmField val ty: Ty, @JvmField val optional: Boolean)
