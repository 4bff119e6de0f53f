package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * Every flag defaults to false, so Routers() has all three off.
 */
data class Routers(
  val on: Boolean = false,
  val thisDevice: Boolean = false,
  val everywhere: Boolean = false,
)

/** The routers as the status reports them. */
fun routersFrom(r: Records.Router): Routers = Routers(r.on, r.thisDevice, r.everywhere)

/** The routers as a router request answers them. */
fun routersFrom(r: Records.Replies.Router): Routers = Routers(r.on, r.thisDevice, r.everywhere)
