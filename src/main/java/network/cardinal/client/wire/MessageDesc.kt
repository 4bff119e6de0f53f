package network.cardinal.client.wire

/** A message with number [n]. */
class MessageDesc<R : Typed> internal constructor(@JvmField val n: Long, name: String, layout: String, maker: Maker, id: Int) : Desc<R>(name, layout, maker, id)
