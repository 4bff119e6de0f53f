package network.cardinal.client

/** One tile: a voice, where it sits, its level and whether it is pinned. */
data class Tile(val voice: Id, val rect: Rect, val level: Int, val pinned: Boolean)
