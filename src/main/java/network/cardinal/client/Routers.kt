package network.cardinal.client

/**
 * Every flag defaults to false, so Routers() has all three off.
 */
data class Routers(
  val on: Boolean = false,
  val thisDevice: Boolean = false,
  val everywhere: Boolean = false,
)
