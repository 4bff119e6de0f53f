package network.cardinal.client

/** An item by its key, and its top. */
data class Anchor(val key: Any, val top: Float)
